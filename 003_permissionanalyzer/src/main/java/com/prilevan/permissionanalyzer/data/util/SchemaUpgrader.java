/*
 * Brings a database schema up to date by running, for every schema version threshold above the
 * stored version, a fixed block of SQL statements, foreign-key additions and a log entry, in
 * ascending order. Blocks are cumulative: a database at version 16 runs the blocks guarded by 17,
 * 18 and 19, one after another. Shared static state in DBUtil supplies the stored version, the
 * continue-on-error flag, the database type and the logger. Every statement and message text is
 * fetched by index from a string table built when the class loads. An exception from any step
 * stops the remaining steps and is reported through the log and an error dialog.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Domain;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.data.Rdn;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Implements IRunnableWithProgress so a JFace progress dialog can run it, and passes itself to
 * DatabaseSetupTask during the version 11 step.
 */
class SchemaUpgrader implements IRunnableWithProgress {

  /**
   * The stored version is read before each block and never changed here, so every block above the
   * starting version runs in one call. The declared exceptions come from the interface; failures
   * inside the try are caught below and not rethrown.
   */
  @Override
  public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
    // Copied once into a local, so the version 8 and version 11 branches use the flag as it stood
    // when the upgrade started, even if DBUtil.continueOnError changes later.
    boolean continueOnError = DBUtil.continueOnError;
    // The total is UNKNOWN, so the monitor shows indeterminate progress and no work units are
    // reported.
    progress.beginTask(msg(44), IProgressMonitor.UNKNOWN);
    try {

      // Twelve statements run before any foreign key is added in this block.
      if (DBUtil.schemaVersion < 2) {
        DBObject.executeSql(msg(19));
        DBObject.executeSql(msg(75));
        DBObject.executeSql(msg(3));
        DBObject.executeSql(msg(16));
        DBObject.executeSql(msg(118));
        DBObject.executeSql(msg(111));
        DBObject.executeSql(msg(109));
        DBObject.executeSql(msg(76));
        DBObject.executeSql(msg(85));
        DBObject.executeSql(msg(97));
        DBObject.executeSql(msg(123));
        DBObject.executeSql(msg(84));
        // The five-argument overload takes two names and a boolean; here FileInfo references its
        // own class.
        DBUtil.addForeignKey(FileInfo.class, FileInfo.class, msg(56), msg(77), true);
        // The two-argument overload is given only the two classes; AclItem to FileInfo and
        // Membership to Member are each added once with this form and once with the five-argument
        // form.
        DBUtil.addForeignKey(AclItem.class, Member.class);
        DBUtil.addForeignKey(AclItem.class, FileInfo.class);
        DBUtil.addForeignKey(AclItem.class, FileInfo.class, msg(11), msg(5), false);
        DBUtil.addForeignKey(AclItem.class, PermissionLookup.class, msg(12), msg(113), false);
        DBUtil.addForeignKey(Membership.class, Member.class, msg(33), msg(92), false);
        DBUtil.addForeignKey(Membership.class, Member.class);
        DBUtil.addForeignKey(Member.class, Rdn.class);
        DBUtil.addForeignKey(Member.class, Domain.class);
        DBObject.executeSql(msg(63));
        DBUtil.logger.info(msg(66));
      }

      if (DBUtil.schemaVersion < 3) {
        DBObject.executeSql(msg(104));
        DBObject.executeSql(msg(125));
        DBObject.executeSql(msg(95));
        DBObject.executeSql(msg(48));
        DBObject.executeSql(msg(80));
        DBUtil.logger.info(msg(116));
      }

      if (DBUtil.schemaVersion < 4) {
        DBObject.executeSql(msg(105));
        DBObject.executeSql(msg(37));
        DBObject.executeSql(msg(87));
        DBUtil.logger.info(msg(86));
      }

      if (DBUtil.schemaVersion < 5) {
        DBObject.executeSql(msg(26));
        DBObject.executeSql(msg(81));
        DBUtil.logger.info(msg(102));
      }

      if (DBUtil.schemaVersion < 6) {
        DBObject.executeSql(msg(73));
        DBObject.executeSql(msg(39));
        DBUtil.logger.info(msg(72));
      }

      if (DBUtil.schemaVersion < 7) {
        DBObject.executeSql(msg(60));
        DBObject.executeSql(msg(53));
        DBUtil.logger.info(msg(88));
      }

      if (DBUtil.schemaVersion < 8) {
        // On MSSQL three extra statements run first, and the three that follow run only when
        // continueOnError was set; every other database type always runs those three. Msg 70 runs
        // for all types.
        if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
          DBObject.executeSql(msg(20));
          DBObject.executeSql(msg(21));
          DBObject.executeSql(msg(98));
          if (continueOnError) {
            DBObject.executeSql(msg(40));
            DBObject.executeSql(msg(38));
            DBObject.executeSql(msg(110));
          }
        } else {
          DBObject.executeSql(msg(40));
          DBObject.executeSql(msg(38));
          DBObject.executeSql(msg(110));
        }
        DBObject.executeSql(msg(70));
        DBUtil.logger.info(msg(25));
      }

      if (DBUtil.schemaVersion < 9) {
        DBObject.executeSql(msg(120));
        DBObject.executeSql(msg(4));
        DBObject.executeSql(msg(96));
        DBUtil.logger.info(msg(103));
      }

      if (DBUtil.schemaVersion < 10) {
        DBObject.executeSql(msg(49));
        DBObject.executeSql(msg(7));
        DBUtil.logger.info(msg(22));
      }

      if (DBUtil.schemaVersion < 11) {
        // Only MSSQL has work at this step; other types, H2 included, run no statements for
        // version 11.
        if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {

          // The dialog is parented to the active shell of the current display.
          ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
          try {
            // fork is true, so the task runs in a separate thread, and cancelable is false, so the
            // user cannot abort it.
            dlg.run(true, false, new DatabaseSetupTask(this));
          } catch (InvocationTargetException | InterruptedException e) {
            DBUtil.logger.error(msg(89), e);
            // A null parent shell is passed; the text puts the root cause message of the failure
            // between two fixed parts.
            MessageDialog.openError(null, msg(27), msg(54) + GUILogHandler.rootCauseMessage(e) + msg(93));
            if (continueOnError) {
              if (DBUtil.getDatabaseType().equals(DatabaseType.H2)) {
                // nothing to migrate for H2
              }
            }
          }
        } else if (DBUtil.getDatabaseType().equals(DatabaseType.H2)) {
          // nothing to migrate for H2
        }
      }

      if (DBUtil.schemaVersion < 12) {
        DBObject.executeSql(msg(106));
        DBObject.executeSql(msg(51));
        DBObject.executeSql(msg(115));
        DBUtil.logger.info(msg(2));
      }

      if (DBUtil.schemaVersion < 13) {
        DBObject.executeSql(msg(69));
        DBObject.executeSql(msg(15));
        DBObject.executeSql(msg(59));
        DBObject.executeSql(msg(74));
        DBObject.executeSql(msg(52));
        DBObject.executeSql(msg(117));
        DBUtil.logger.info(msg(42));
      }

      if (DBUtil.schemaVersion < 14) {
        // Each of the seven listed types matches exactly one branch in each vendor group. H2 is
        // grouped with Derby and DB2 here but with MySQL and PostgreSQL in the second group. Msg
        // 82 and msg 126 run for every type, between and after the vendor groups.
        if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
          DBObject.executeSql(msg(90));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
          DBObject.executeSql(msg(6));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
          DBObject.executeSql(msg(17));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.H2) || DBUtil.getDatabaseType().equals(DatabaseType.DERBY) || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
          DBObject.executeSql(msg(43));
        }
        DBObject.executeSql(msg(82));
        if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
          DBObject.executeSql(msg(114));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
          DBObject.executeSql(msg(99));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.DERBY) || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
          DBObject.executeSql(msg(57));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.H2) || DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
          DBObject.executeSql(msg(29));
        }
        DBObject.executeSql(msg(126));
        DBUtil.logger.info(msg(10));
      }

      if (DBUtil.schemaVersion < 15) {
        DBObject.executeSql(msg(34));
        DBObject.executeSql(msg(18));
        DBUtil.logger.info(msg(32));
      }

      if (DBUtil.schemaVersion < 16) {
        // H2 and MySQL skip the six statements and run only msg 46.
        if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL) || DBUtil.getDatabaseType().equals(DatabaseType.DB2) || DBUtil.getDatabaseType().equals(DatabaseType.DERBY) || DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)
            || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
          DBObject.executeSql(msg(79));
          DBObject.executeSql(msg(23));
          DBObject.executeSql(msg(13));
          DBObject.executeSql(msg(55));
          DBObject.executeSql(msg(108));
          DBObject.executeSql(msg(61));
        }
        DBObject.executeSql(msg(46));
        DBUtil.logger.info(msg(71));
      }

      if (DBUtil.schemaVersion < 17) {
        // Each of the seven listed types matches exactly one vendor branch before msg 8 runs for
        // every type.
        if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
          DBObject.executeSql(msg(100));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
          DBObject.executeSql(msg(112));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.DERBY) || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
          DBObject.executeSql(msg(36));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.H2) || DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
          DBObject.executeSql(msg(122));
        }
        DBObject.executeSql(msg(8));
        DBUtil.logger.info(msg(45));
      }

      if (DBUtil.schemaVersion < 18) {
        // Each of the seven listed types gets three vendor statements. Oracle and MSSQL get theirs
        // in one branch. MySQL and PostgreSQL get two, then msg 119. H2 gets two, then msg 119.
        // Derby and DB2 get two, then msg 94.
        if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
          DBObject.executeSql(msg(41));
          DBObject.executeSql(msg(47));
          DBObject.executeSql(msg(9));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
          DBObject.executeSql(msg(64));
          DBObject.executeSql(msg(68));
          DBObject.executeSql(msg(67));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
          DBObject.executeSql(msg(91));
          DBObject.executeSql(msg(62));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.H2) || DBUtil.getDatabaseType().equals(DatabaseType.DERBY) || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
          DBObject.executeSql(msg(107));
          DBObject.executeSql(msg(124));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.DERBY) || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
          DBObject.executeSql(msg(94));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.H2) || DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
          DBObject.executeSql(msg(119));
        }
        // These four run for every type, after all vendor statements of this block.
        DBObject.executeSql(msg(14));
        DBObject.executeSql(msg(50));
        DBObject.executeSql(msg(30));
        DBObject.executeSql(msg(28));
        DBUtil.logger.info(msg(101));
      }

      if (DBUtil.schemaVersion < 19) {
        // Same grouping as the version 17 block: one vendor statement per listed type, then msg 31
        // for all.
        if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
          DBObject.executeSql(msg(65));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
          DBObject.executeSql(msg(24));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.DERBY) || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
          DBObject.executeSql(msg(35));
        }
        if (DBUtil.getDatabaseType().equals(DatabaseType.H2) || DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
          DBObject.executeSql(msg(121));
        }
        DBObject.executeSql(msg(31));
        DBUtil.logger.info(msg(83));
      }

    } catch (Exception e) {
      // Any Exception from a step lands here, including InterruptedException and an out-of-range
      // msg index, and statements after the failing one are not run. The method then returns
      // normally.
      DBUtil.logger.error(msg(1), e);
      // The message includes the stored schema version, which is still the starting version
      // because nothing here updates it.
      MessageDialogs.showMessage(MessageDialog.ERROR, msg(78), msg(58) + DBUtil.schemaVersion + msg(0) + e.getMessage());
    }
  }

  /**
   * Filled once during class initialisation. Each entry passes through encodeChars and then
   * decodeString, and its position is the index msg looks up; run passes indices up to 126.
   */
  private final static String[] messages = new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
      decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) };

  /**
   * Plain array lookup with no bounds check; an index outside the table throws
   * ArrayIndexOutOfBoundsException.
   */
  private static String msg(int idx) {
    return messages[idx];
  }

  /**
   * toCharArray returns a new array, so the changes here and in decodeString leave the source
   * string untouched.
   */
  private static char[] encodeChars(String str) {
    char[] chars = str.toCharArray();
    // Only a string of exactly one character is altered here: that character is XORed with 54
    // before decodeString applies its own key. Strings of any other length pass through unchanged.
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ 54);
    return chars;
  }

  /**
   * Rewrites the given array in place, XORing each character with a key picked by its position
   * modulo 5 and cycling through 61, 93, 82, 87, 54.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, z = chars.length; i < z; i++) {
      int b;
      // For example, positions 0, 5 and 10 use 61, position 7 uses 82 because 7 % 5 is 2, and
      // position 4 falls to the default 54.
      switch (i % 5) {
      case 0:
        b = 61;
        break;
      case 1:
        b = 93;
        break;
      case 2:
        b = 82;
        break;
      case 3:
        b = 87;
        break;
      default:
        b = 54;
      }
      chars[i] = (char) (chars[i] ^ b);
    }
    // Interning makes equal texts in the table share one String instance.
    return new String(chars).intern();
  }
}
