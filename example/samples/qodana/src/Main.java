/*
 * Sample entry point that reads an optional argument and prints a greeting.
 */
import java.util.List;
import java.util.Map;
import java.io.File;

public class Main {
  public static void main(String[] args) {
    String unused = args.length > 0 ? args[0] : null;
    System.out.println("hello");
  }
}
