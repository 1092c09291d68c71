/*
 * Sample source that imports and calls the log4j Logger type.
 */
import org.apache.logging.log4j.Logger;

public class App {
  private static Logger logger;

  public static void main(String[] args) {
    logger.info("started");
  }
}
