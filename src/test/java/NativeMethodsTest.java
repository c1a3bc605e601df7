/*
 * JUnit 4 tests that fix the expected behaviour of NativeMethods on real files in a temporary
 * folder. Dates round-trip through the last-modified time, with odd seconds read back one lower. A
 * missing path yields null and an empty BitSet. Attribute bits written are replaced, not merged,
 * and bit 6 is reported but never written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.BitSet;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeMethodsTest {

  /**
   * TemporaryFolder creates a fresh directory before each test and deletes it afterwards, so files
   * never carry over between tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final NativeMethods nativeMethods = new NativeMethods();

  /**
   * Uses the system default zone, the same conversion Example applies to its DATE argument.
   */
  private static Date date(int year, int month, int day, int hour, int minute, int second) {
    return Date.from(LocalDateTime.of(year, month, day, hour, minute, second)
                     .atZone(ZoneId.systemDefault()).toInstant());
  }

  private static BitSet bits(int... indexes) {
    BitSet bits = new BitSet();
    for (int index : indexes) {
      bits.set(index);
    }
    return bits;
  }

  @Test
  public void getDateAndTimeReadsTheFileTime() throws Exception {
    File file = folder.newFile();
    Date date = date(2021, 6, 30, 23, 58, 42);
    // The time is set through java.nio, so this read test does not depend on the writer.
    Files.setLastModifiedTime(file.toPath(), FileTime.fromMillis(date.getTime()));

    assertEquals(date, nativeMethods.getDateAndTime(file.getPath()));
  }

  @Test
  public void setDateAndTimeWritesTheFileTime() throws Exception {
    File file = folder.newFile();
    Date date = date(2024, 3, 15, 10, 20, 30);

    nativeMethods.setDateAndTime(file.getPath(), date);

    // Checking the raw File.lastModified value catches a writer and reader that agree only with
    // each other.
    assertEquals(date.getTime(), file.lastModified());
    assertEquals(date, nativeMethods.getDateAndTime(file.getPath()));
  }

  @Test
  public void oddSecondsComeBackOneLower() throws Exception {
    File file = folder.newFile();
    nativeMethods.setDateAndTime(file.getPath(), date(2024, 3, 15, 10, 20, 31));

    // Writing 10:20:31 reads back as 10:20:30, while even seconds come back unchanged.
    assertEquals(date(2024, 3, 15, 10, 20, 30), nativeMethods.getDateAndTime(file.getPath()));
  }

  @Test
  public void missingPathHasNoDateAndNoAttributes() {
    String missing = new File(folder.getRoot(), "missing").getPath();

    assertNull(nativeMethods.getDateAndTime(missing));
    assertEquals(new BitSet(), nativeMethods.getStreamAttributes(missing));
  }

  @Test
  public void setStreamAttributesWritesIndexesOneToFive() throws Exception {
    File file = folder.newFile();

    nativeMethods.setStreamAttributes(file.getPath(), bits(1, 3, 5));
    assertEquals(bits(1, 3, 5), nativeMethods.getStreamAttributes(file.getPath()));

    // The result must be exactly {2, 4}, so the earlier bits 1, 3 and 5 have to be cleared.
    nativeMethods.setStreamAttributes(file.getPath(), bits(2, 4));
    assertEquals(bits(2, 4), nativeMethods.getStreamAttributes(file.getPath()));
  }

  @Test
  public void subdirectoryIsReportedButNotWritten() throws Exception {
    File file = folder.newFile();
    nativeMethods.setStreamAttributes(file.getPath(), bits(1, 6));
    // Bit 6 is dropped on write, leaving only bit 1, yet a directory reports bit 6 when read.
    assertEquals(bits(1), nativeMethods.getStreamAttributes(file.getPath()));

    File directory = folder.newFolder();
    assertTrue(nativeMethods.getStreamAttributes(directory.getPath()).get(6));
  }
}
