/*
 * Wraps native routines from the NISW library that read and write a file's timestamp and attribute
 * flags, and exchanges them with Java as Date and BitSet values. Stream names go to the natives as
 * bytes. Timestamps come back as packed date and time fields, which getFileTime unpacks into a
 * Calendar. Attribute flags are translated bit by bit between the native masks and the BitSet
 * indices defined here. The library is loaded once when the class initializes, and the native
 * calls depend on that load having succeeded.
 */
import java.io.File;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NativeMethods {

  /**
   * Indices into the attribute BitSet; each index pairs with one native mask bit in
   * getStreamAttributes and setStreamAttributes.
   */
  private static final int USER_CONFIGURABLE = 0;

  private static final int DELETEABLE = 1;
  private static final int MODIFIED = 2;
  private static final int READABLE = 3;
  private static final int WRITEABLE = 4;
  private static final int SHAREABLE = 5;
  private static final int SUBDIRECTORY = 6;

  static {
    try {
      // A failed load only prints a banner, so the class still initializes and the failure shows
      // up later, when a native method is first called.
      System.loadLibrary("NISW");
    } catch (UnsatisfiedLinkError e) {
      System.out.println("***********************************\n" +
                         "*" + " THE DYNAMIC LIBRARY NISW CANNOT " +
                         "*\n" +
                         "*" + " BE FOUND.  MAKE SURE NISW.NLM   " +
                         "*\n" +
                         "*" + " IS IN THE SEARCH PATH.          " +
                         "*\n***********************************");
    }
  }

  // PRIVATE NATIVE DLL METHODS
  private native long getNetWareFileTime(byte[] streamName);

  private native void setNetWareFileTime(byte[] streamName, int cYear,
                                         int cMonth, int cDay, int cHour,
                                         int cMinute, int cSecond);

  private native long getNetWareFileAttributes(byte[] streamName);

  private native void setNetWareFileAttributes(byte[] streamName,
                                               int fileAttributes);

  /**
   * Returns null when the path does not exist or an exception is thrown; a zero from getFileTime
   * becomes a Date at the epoch.
   */
  public Date getDateAndTime(String streamName) {
    try {
      if (new File(streamName).exists()) {
        return new Date(getFileTime(streamName));
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns zero instead of an error for a null name or a library failure, so callers see the
   * epoch.
   */
  private long getFileTime(String streamName) {
    if (streamName == null) {
      return 0;
    }

    try {
      long dateAndTimeValue = getNetWareFileTime(streamName.getBytes());
      // The low 16 bits hold the packed time, and the bits above them hold the packed date.
      int cTime = (int)(dateAndTimeValue & 0x000000000000FFFF);
      int cDate = (int)(dateAndTimeValue >> 16);


      // Convert to integer values which will construct a calendar object.
      int cYear = (cDate >> 9) + 1980;
      // Month is bits 5 to 8 and day is bits 0 to 4 of the date; the year sits from bit 9 up, as
      // an offset from 1980.
      int cMonth = ((cDate >> 5) & 0xF);
      int cDay = (cDate & 0x1F);

      // Hour is the top five bits, minute the next six, and seconds are stored halved, so only
      // even seconds come back; for example, cTime 26791 gives hour 13, minute 5 and a second
      // field of 7, that is 13:05:14.
      int cHour = (cTime >> 11);
      int cMinute = ((cTime >> 5) & 0x3F);
      int cSecond = ((cTime & 0x1F)*2);

      Calendar cDateAndTime =
        Calendar.getInstance(TimeZone.getDefault());

      // Calendar months are zero-based while the packed month is 1-12.
      cDateAndTime.set(cYear,cMonth-1,cDay,cHour,cMinute,cSecond);
      // Clearing milliseconds keeps the result from carrying the sub-second part of the current
      // time that getInstance started with.
      cDateAndTime.set(Calendar.MILLISECOND, 0);

      return cDateAndTime.getTimeInMillis();

    } catch (UnknownError e) {
      System.out.println("NISwitch.getFileTime:DLL/NLM library call error - " +
                         "NISW possibly not loaded.");
      return 0;
    }
  }

  /**
   * Does nothing for a null name or date; otherwise it splits the date in the default time zone
   * and hands the fields to the native setter.
   */
  public void setDateAndTime(String streamName,Date dateAndTime) {
    if (streamName == null || dateAndTime == null) {
      return;
    }

    try {

      Calendar date =
        Calendar.getInstance(TimeZone.getDefault());
      date.setTime(dateAndTime);

      // The native setter receives the year as an offset from 1900 and the month zero-based, as
      // Calendar reports it.
      int cYear = date.get(Calendar.YEAR)-1900;
      int cMonth = date.get(Calendar.MONTH);
      int cDay = date.get(Calendar.DAY_OF_MONTH);
      int cHour = date.get(Calendar.HOUR_OF_DAY);
      int cMinute = date.get(Calendar.MINUTE);
      int cSecond = date.get(Calendar.SECOND);

      setNetWareFileTime(streamName.getBytes(), cYear, cMonth, cDay,
                         cHour, cMinute, cSecond);

    } catch (UnknownError e) {
      System.out.println("NISwitch.setDateAndTime:Exception: " + e);
    }
  }

  /**
   * Returns null only for a null name; if the native call fails, it returns an empty BitSet.
   */
  public BitSet getStreamAttributes(String streamName) {
    BitSet tempAttributes;

    if (streamName == null) {
      return null;
    }

    tempAttributes = new BitSet();

    try {
      long attributes = getNetWareFileAttributes(streamName.getBytes());

      // Each of the low six mask bits, 0x01 through 0x20, sets one BitSet index from DELETEABLE to
      // SUBDIRECTORY; for example, a mask of 0x05 sets DELETEABLE and READABLE.
      if ((attributes & 0x0000000000000001) != 0) {
        tempAttributes.set(DELETEABLE);
      }
      if ((attributes & 0x0000000000000002) != 0) {
        tempAttributes.set(MODIFIED);
      }
      if ((attributes & 0x0000000000000004) != 0) {
        tempAttributes.set(READABLE);
      }
      if ((attributes & 0x0000000000000008) != 0) {
        tempAttributes.set(WRITEABLE);
      }
      if ((attributes & 0x0000000000000010) != 0) {
        tempAttributes.set(SHAREABLE);
      }
      if ((attributes & 0x0000000000000020) != 0) {
        tempAttributes.set(SUBDIRECTORY);
      }

    } catch (UnknownError e) {
      System.out.
        println("NativeMethods.getStreamAttributes:Exception: " +  e);
    }

    return tempAttributes;
  }

  /**
   * Builds an int mask from the BitSet and writes it in one native call; a null name returns
   * without writing.
   */
  public void setStreamAttributes(String streamName,
                                  BitSet attributes) {

    if (streamName == null) {
      return;
    }

    int tempAttributes = 0x00000000;

    try {

      // The USER_CONFIGURABLE check ORs in zero, so it leaves the mask unchanged; the remaining
      // checks map indices back to the masks read in getStreamAttributes.
      if (attributes.get(USER_CONFIGURABLE)) {
        tempAttributes = tempAttributes | 0x00000000;
      }
      if (attributes.get(DELETEABLE)) {
        tempAttributes = tempAttributes | 0x00000001;
      }
      if (attributes.get(MODIFIED)) {
        tempAttributes = tempAttributes | 0x00000002;
      }
      if (attributes.get(READABLE)) {
        tempAttributes = tempAttributes | 0x00000004;
      }
      if (attributes.get(WRITEABLE)) {
        tempAttributes = tempAttributes | 0x00000008;
      }
      if (attributes.get(SHAREABLE)) {
        tempAttributes = tempAttributes | 0x00000010;
      }


      // getBytes encodes the name with the platform default charset before the native call.
      setNetWareFileAttributes(streamName.getBytes(), tempAttributes);

    } catch (UnknownError e) {
      System.out.println("NativeMethods.setStreamAttributes:" +
                         "NLM library call error - NISW possibly not loaded.");
    }

  }

}
