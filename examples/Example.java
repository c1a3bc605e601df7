/*
 * Command-line demo: given a path, a local date-time and comma-separated bit indexes, it writes
 * the date and the bits to that path, then reads both back and prints them; given the path alone,
 * it only reads and prints.
 */
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.BitSet;
import java.util.Date;

// Usage: Example FILE [DATE BITS], DATE such as 2024-03-15T10:20:30 and BITS such as 1,3,5.
public class Example {

  public static void main(String[] args) {
    NativeMethods nativeMethods = new NativeMethods();
    if (args.length == 3) {
      Date date = Date.from(LocalDateTime.parse(args[1])
                            .atZone(ZoneId.systemDefault()).toInstant());
      BitSet bits = new BitSet();
      // Trimming each index lets "1, 3" set bits 1 and 3.
      for (String index : args[2].split(",")) {
        bits.set(Integer.parseInt(index.trim()));
      }
      nativeMethods.setDateAndTime(args[0], date);
      nativeMethods.setStreamAttributes(args[0], bits);
    }
    System.out.println("date and time: " + nativeMethods.getDateAndTime(args[0]));
    System.out.println("attributes: " + nativeMethods.getStreamAttributes(args[0]));
  }
}
