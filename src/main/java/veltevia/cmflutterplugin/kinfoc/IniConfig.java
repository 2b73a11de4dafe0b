/*
 * Parses an INI-style file during construction into a map from section name to Properties, then
 * answers string and int lookups with caller-supplied defaults. parseLines keeps the current
 * section and its Properties as parse state, so each key line attaches to the most recent header.
 */
package veltevia.cmflutterplugin.kinfoc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/** Simple reader for sectioned configuration files. */
public final class IniConfig {
    private transient String currentSection;
    private transient Properties currentProps;
    protected HashMap<String, Properties> sections = new HashMap<>();

    public IniConfig(String path) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
        try {
            parseLines(bufferedReader);
        } finally {
            bufferedReader.close();
        }
    }

    private void parseLines(BufferedReader bufferedReader) throws IOException {
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                return;
            }
            String trim = readLine.trim();
            // "[main]" becomes section "main"; its Properties is stored only when a key line
            // follows, so an empty section is never kept.
            if (trim.matches("\\[.*\\]")) {
                this.currentSection = trim.replaceFirst("\\[(.*)\\]", "$1");
                this.currentProps = new Properties();
            } else if (trim.matches(".*=.*") && this.currentProps != null) {
                // The split is at the first '=' with no trimming: "k=a=b" gives key "k" and value
                // "a=b", while "k = v" gives key "k " and value " v".
                int indexOf = trim.indexOf('=');
                this.currentProps.setProperty(trim.substring(0, indexOf), trim.substring(indexOf + 1));
                // A repeated header name starts a fresh Properties, which replaces the earlier one
                // as soon as its first key is read.
                this.sections.put(this.currentSection, this.currentProps);
            }
        }
    }

    public final int getInt(String section, String key, int defaultValue) {
        // A missing section or key yields the default's string form, which parses back to the
        // default; non-numeric values fall back to the default too.
        String string = getString(section, key, Integer.toString(defaultValue));
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public final String getString(String section, String key, String defaultValue) {
        Properties properties = this.sections.get(section);
        return properties == null ? defaultValue : properties.getProperty(key, defaultValue);
    }
}
