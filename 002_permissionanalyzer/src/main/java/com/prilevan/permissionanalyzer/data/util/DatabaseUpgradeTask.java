/*
 * Brings an existing database schema up to the current layout by running, in ascending order,
 * every upgrade block whose target version is greater than DBUtil.schemaVersion. run sends each
 * block's statements to DBObject.executeStatement, and most blocks end with one info log line. The
 * version 2 block also adds foreign keys and relations through DBUtil. Several blocks pick their
 * statements by DBUtil.getDatabaseType(), and on MSSQL the version 11 block hands its work to a
 * SchemaSetupTask in a separate progress dialog. All statement and message texts are taken by
 * index from the static encodedStrings table, which is filled once when the class loads by passing
 * each literal through toCharArrayXor and then decodeString.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.application.UserDialogs;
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
 * Runnable for a JFace progress dialog. It keeps no instance state, so its only inputs are the
 * static DBUtil.schemaVersion and the database type, and it passes itself to SchemaSetupTask in
 * the version 11 block.
 */
class DatabaseUpgradeTask implements IRunnableWithProgress {

    /**
     * The blocks are a cascade of independent if statements rather than a switch. A database at
     * version 12 skips blocks 2 to 12 and runs blocks 13 through 19, seven in all, in that order.
     * DBUtil.schemaVersion is only read here, never assigned, so every check compares against the
     * version seen at the start.
     */
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

        // The total is IProgressMonitor.UNKNOWN because the number of blocks to run depends on the
        // starting version.
        monitor.beginTask(encodedStrings[3], IProgressMonitor.UNKNOWN);
        // A single try covers all blocks. A statement that throws stops everything after it, while
        // the statements and blocks before it have already run.
        try {

            // The statements run first, in written order, before the foreign key and relation
            // calls below.
            if (DBUtil.schemaVersion < 2) {
                // upgrade to Version 2
                DBObject.executeStatement(encodedStrings[70]);
                DBObject.executeStatement(encodedStrings[36]);
                DBObject.executeStatement(encodedStrings[116]);
                DBObject.executeStatement(encodedStrings[124]);
                DBObject.executeStatement(encodedStrings[9]);
                DBObject.executeStatement(encodedStrings[80]);
                DBObject.executeStatement(encodedStrings[38]);
                DBObject.executeStatement(encodedStrings[107]);
                DBObject.executeStatement(encodedStrings[25]);
                DBObject.executeStatement(encodedStrings[6]);
                DBObject.executeStatement(encodedStrings[4]);
                DBObject.executeStatement(encodedStrings[60]);
                // Order in this block: FileInfo gets a key to itself, the only addForeignKey call
                // here passing true as its last argument. The AclItem relations are updated before
                // the AclItem keys are added, and the Membership key is added before its relation
                // update.
                DBUtil.addForeignKey(FileInfo.class, FileInfo.class, encodedStrings[5], encodedStrings[119], true);
                DBUtil.updateRelation(AclItem.class, Member.class);
                DBUtil.updateRelation(AclItem.class, FileInfo.class);
                DBUtil.addForeignKey(AclItem.class, FileInfo.class, encodedStrings[43], encodedStrings[120], false);
                DBUtil.addForeignKey(AclItem.class, PermissionLookup.class, encodedStrings[103], encodedStrings[20], false);
                DBUtil.addForeignKey(Membership.class, Member.class, encodedStrings[53], encodedStrings[51], false);
                DBUtil.updateRelation(Membership.class, Member.class);
                DBUtil.updateRelation(Member.class, Rdn.class);
                DBUtil.updateRelation(Member.class, Domain.class);
                // This statement runs only after all key and relation changes, and then the block
                // is logged as done.
                DBObject.executeStatement(encodedStrings[79]);
                DBUtil.logger.info(encodedStrings[86]);
            }

            // Blocks 3 to 7 share one form: fixed statements for every database type, then one
            // info log.
            if (DBUtil.schemaVersion < 3) {
                // upgrade to Version 3
                DBObject.executeStatement(encodedStrings[110]);
                DBObject.executeStatement(encodedStrings[96]);
                DBObject.executeStatement(encodedStrings[56]);
                DBObject.executeStatement(encodedStrings[95]);
                DBObject.executeStatement(encodedStrings[67]);
                DBUtil.logger.info(encodedStrings[16]);
            }

            if (DBUtil.schemaVersion < 4) {
                // upgrade to Version 4
                DBObject.executeStatement(encodedStrings[61]);
                DBObject.executeStatement(encodedStrings[23]);
                DBObject.executeStatement(encodedStrings[62]);
                DBUtil.logger.info(encodedStrings[10]);
            }

            if (DBUtil.schemaVersion < 5) {
                // upgrade to Version 5
                DBObject.executeStatement(encodedStrings[1]);
                DBObject.executeStatement(encodedStrings[88]);
                DBUtil.logger.info(encodedStrings[7]);
            }

            if (DBUtil.schemaVersion < 6) {
                // upgrade to Version 6
                DBObject.executeStatement(encodedStrings[100]);
                DBObject.executeStatement(encodedStrings[74]);
                DBUtil.logger.info(encodedStrings[92]);
            }

            if (DBUtil.schemaVersion < 7) {
                // upgrade to Version 7
                DBObject.executeStatement(encodedStrings[35]);
                DBObject.executeStatement(encodedStrings[90]);
                DBUtil.logger.info(encodedStrings[72]);
            }

            // Version 8 is the first block that depends on the database type. MSSQL gets one set
            // of three statements, every other type gets another set of three, and then both run
            // the shared statement.
            if (DBUtil.schemaVersion < 8) {
                // upgrade to Version 8
                if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
                    DBObject.executeStatement(encodedStrings[8]);
                    DBObject.executeStatement(encodedStrings[48]);
                    DBObject.executeStatement(encodedStrings[17]);
                } else {
                    DBObject.executeStatement(encodedStrings[49]);
                    DBObject.executeStatement(encodedStrings[101]);
                    DBObject.executeStatement(encodedStrings[87]);
                }
                // Shared by all database types and run after the type-specific statements.
                DBObject.executeStatement(encodedStrings[18]);
                DBUtil.logger.info(encodedStrings[59]);
            }

            if (DBUtil.schemaVersion < 9) {
                // upgrade to Version 9
                DBObject.executeStatement(encodedStrings[47]);
                DBObject.executeStatement(encodedStrings[77]);
                DBObject.executeStatement(encodedStrings[21]);
                DBUtil.logger.info(encodedStrings[34]);
            }

            if (DBUtil.schemaVersion < 10) {
                // upgrade to Version 10
                DBObject.executeStatement(encodedStrings[44]);
                DBObject.executeStatement(encodedStrings[121]);
                DBUtil.logger.info(encodedStrings[28]);
            }

            // On MSSQL this block runs SchemaSetupTask instead of statements. For H2 and any other
            // type it does nothing, and unlike the other blocks it writes no log line.
            if (DBUtil.schemaVersion < 11) {
                // upgrade to Version 11
                if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
                    // The dialog is parented to the active shell of Display.getCurrent(), so this
                    // path needs to run on a thread where that call returns a display.
                    ProgressMonitorDialog pmd = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
                    try {
                        // fork is true and cancelable is false, so SchemaSetupTask runs in a
                        // separate thread with no cancel button, and this call returns once it
                        // finishes.
                        pmd.run(true, false, new SchemaSetupTask(this));
                    } 
                    catch (InvocationTargetException | java.lang.InterruptedException e) {
                        // A SchemaSetupTask failure is logged and shown here with its root cause
                        // message. It does not reach the outer catch, so the upgrade goes on with
                        // block 12.
                        DBUtil.logger.error(encodedStrings[69], e);
                        MessageDialog.openError(null, encodedStrings[75],
                                encodedStrings[46] + GUILogHandler.rootCauseMessage(e) + encodedStrings[55]);
                    }
                } else if (DBUtil.getDatabaseType().equals(DatabaseType.H2)) {
                    // nothing to do for H2
                }
            }

            // Blocks 12, 13 and 15 run the same statements on every database type.
            if (DBUtil.schemaVersion < 12) {
                // upgrade to Version 12
                DBObject.executeStatement(encodedStrings[29]);
                DBObject.executeStatement(encodedStrings[11]);
                DBObject.executeStatement(encodedStrings[24]);
                DBUtil.logger.info(encodedStrings[125]);
            }

            if (DBUtil.schemaVersion < 13) {
                // upgrade to Version 13
                DBObject.executeStatement(encodedStrings[58]);
                DBObject.executeStatement(encodedStrings[57]);
                DBObject.executeStatement(encodedStrings[84]);
                DBObject.executeStatement(encodedStrings[85]);
                DBObject.executeStatement(encodedStrings[91]);
                DBObject.executeStatement(encodedStrings[108]);
                DBUtil.logger.info(encodedStrings[50]);
            }

            // Each of the two type switches runs one statement per group. The first groups Oracle,
            // MSSQL, MySQL or PostgreSQL, and H2, Derby or DB2. The second groups Oracle, MSSQL,
            // Derby or DB2, and H2, MySQL or PostgreSQL. For example, PostgreSQL runs the entries
            // at indexes 45, 97, 94 and 42, in that order. A type named in no condition runs only
            // the two shared statements.
            if (DBUtil.schemaVersion < 14) {
                // upgrade to Version 14
                if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
                    DBObject.executeStatement(encodedStrings[33]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
                    DBObject.executeStatement(encodedStrings[76]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL) || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
                    DBObject.executeStatement(encodedStrings[45]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.H2)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DERBY)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
                    DBObject.executeStatement(encodedStrings[54]);
                }
                // Runs for every type between the two switches, which fixes its order relative to
                // both.
                DBObject.executeStatement(encodedStrings[97]);
                // This second switch pairs Derby with DB2 and H2 with MySQL and PostgreSQL, unlike
                // the first.
                if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
                    DBObject.executeStatement(encodedStrings[118]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
                    DBObject.executeStatement(encodedStrings[104]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.DERBY)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
                    DBObject.executeStatement(encodedStrings[63]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.H2)
                        || DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)
                        || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
                    DBObject.executeStatement(encodedStrings[94]);
                }
                // Shared final statement, run for every type.
                DBObject.executeStatement(encodedStrings[42]);
                DBUtil.logger.info(encodedStrings[73]);
            }

            if (DBUtil.schemaVersion < 15) {
                // upgrade to Version 15
                DBObject.executeStatement(encodedStrings[64]);
                DBObject.executeStatement(encodedStrings[71]);
                DBUtil.logger.info(encodedStrings[99]);
            }

            // The five listed types run six extra statements before the shared one. H2, MySQL and
            // any other type run only the shared statement.
            if (DBUtil.schemaVersion < 16) {
                // upgrade to Version 16
                if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DB2)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DERBY)
                        || DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)
                        || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
                    DBObject.executeStatement(encodedStrings[30]);
                    DBObject.executeStatement(encodedStrings[81]);
                    DBObject.executeStatement(encodedStrings[117]);
                    DBObject.executeStatement(encodedStrings[82]);
                    DBObject.executeStatement(encodedStrings[83]);
                    DBObject.executeStatement(encodedStrings[111]);
                }
                // Runs for every type, after the six optional statements when those apply.
                DBObject.executeStatement(encodedStrings[115]);
                DBUtil.logger.info(encodedStrings[31]);
            }

            // Same four-way type split as the second switch of version 14, followed by one shared
            // statement.
            if (DBUtil.schemaVersion < 17) {
                // upgrade to Version 17
                if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
                    DBObject.executeStatement(encodedStrings[52]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
                    DBObject.executeStatement(encodedStrings[37]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.DERBY)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
                    DBObject.executeStatement(encodedStrings[106]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.H2)
                        || DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)
                        || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
                    DBObject.executeStatement(encodedStrings[13]);
                }
                DBObject.executeStatement(encodedStrings[39]);
                DBUtil.logger.info(encodedStrings[65]);
            }

            // The type groups overlap here. Derby and DB2 run the pair they share with H2 and then
            // one statement of their own. H2 also runs the statement it shares with MySQL and
            // PostgreSQL. For example, Derby runs the entries at indexes 114, 112 and 105, then
            // the four shared ones at 126, 113, 40 and 123.
            if (DBUtil.schemaVersion < 18) {
                // upgrade to version 18
                if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
                    DBObject.executeStatement(encodedStrings[22]);
                    DBObject.executeStatement(encodedStrings[27]);
                    DBObject.executeStatement(encodedStrings[14]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
                    DBObject.executeStatement(encodedStrings[68]);
                    DBObject.executeStatement(encodedStrings[122]);
                    DBObject.executeStatement(encodedStrings[78]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)
                        || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
                    DBObject.executeStatement(encodedStrings[32]);
                    DBObject.executeStatement(encodedStrings[15]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.H2)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DERBY)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
                    DBObject.executeStatement(encodedStrings[114]);
                    DBObject.executeStatement(encodedStrings[112]);
                }
                // Derby and DB2 reach this only after the pair they share with H2, so they run
                // three type-specific statements in this block.
                if (DBUtil.getDatabaseType().equals(DatabaseType.DERBY)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
                    DBObject.executeStatement(encodedStrings[105]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.H2)
                        || DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)
                        || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
                    DBObject.executeStatement(encodedStrings[19]);
                }
                // These four shared statements close the block for every database type.
                DBObject.executeStatement(encodedStrings[126]);
                DBObject.executeStatement(encodedStrings[113]);
                DBObject.executeStatement(encodedStrings[40]);
                DBObject.executeStatement(encodedStrings[123]);
                DBUtil.logger.info(encodedStrings[93]);
            }

            // Same four-way split as versions 14 and 17, then one shared statement.
            if (DBUtil.schemaVersion < 19) {
                // upgrade to version 19
                if (DBUtil.getDatabaseType().equals(DatabaseType.ORACLE)) {
                    DBObject.executeStatement(encodedStrings[12]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.MSSQL)) {
                    DBObject.executeStatement(encodedStrings[2]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.DERBY)
                        || DBUtil.getDatabaseType().equals(DatabaseType.DB2)) {
                    DBObject.executeStatement(encodedStrings[89]);
                }
                if (DBUtil.getDatabaseType().equals(DatabaseType.H2)
                        || DBUtil.getDatabaseType().equals(DatabaseType.MYSQL)
                        || DBUtil.getDatabaseType().equals(DatabaseType.POSTGRESQL)) {
                    DBObject.executeStatement(encodedStrings[66]);
                }
                DBObject.executeStatement(encodedStrings[41]);
                DBUtil.logger.info(encodedStrings[26]);
            }
        } catch (Exception ex) {
            // Catches a failure from any block, logs it with the stack trace and shows an error
            // dialog. The dialog names the starting schema version and the exception message. The
            // exception is not passed back to the progress dialog running this task.
            DBUtil.logger.error(encodedStrings[102], ex);
            UserDialogs.showMessage(MessageDialog.ERROR, encodedStrings[0], 
                    encodedStrings[98] + DBUtil.schemaVersion + encodedStrings[109] + ex.getMessage());
        }
    }

    /**
     * Built once at class initialization, before run can execute. There are 127 entries, indexes 0
     * to 126, and each holds decodeString applied to toCharArrayXor of its literal. run picks
     * entries only by index, so each literal's position in this list ties it to its statement or
     * message.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")) };

    /**
     * Copies the literal into a new char array. Only a one-character input is changed, by XOR with
     * 'v'. Longer inputs are returned unchanged for decodeString to process.
     */
    private static char[] toCharArrayXor(String s) {
        char[] c = s.toCharArray();
        // A one-character input is XORed twice: once here, and again with the position 0 key in
        // decodeString.
        if (c.length == 1) {
            c[0] ^= 'v';
        }
        return c;
    }

    // XORs every character with a five-value rolling key
    private static String decodeString(char[] c) {
        // Edits the given array in place, and the returned String is built from that same array.
        int cLen = c.length;
        for (int i = 0; i < cLen; i++) {
            char c2;
            // The key depends only on the position modulo 5. For example, index 7 gives 7 % 5 = 2
            // and is XORed with 76, and index 10 starts the cycle again with 4.
            switch (i % 5) {
                case 0:
                    c2 = 4;
                    break;
                case 1:
                    c2 = 43;
                    break;
                case 2:
                    c2 = 76;
                    break;
                case 3:
                    c2 = 115;
                    break;
                default:
                    c2 = 118;
                    break;
            }
            c[i] = ((char) (c[i] ^ c2));
        }
        // Interning makes equal results share one String instance.
        return new String(c).intern();
    }
}
