/*
 * Sample source that calls the log4j-core JndiLookup class with a key.
 */
import org.apache.logging.log4j.core.lookup.JndiLookup;

public class App {
  String find(String key) {
    return new JndiLookup().lookup(null, key);
  }
}
