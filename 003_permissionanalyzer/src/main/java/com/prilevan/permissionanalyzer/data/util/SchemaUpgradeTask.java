/*
 * Runs the database schema upgrade as a JFace progress task, starting from the schema version
 * already stored in DBUtil.schemaVersion. run checks a chain of guards, each of the form
 * "schemaVersion < N", in rising order. Every step above the stored version therefore runs once,
 * in sequence, and most steps end with an info log. All statement and message text comes from a
 * static string table that is built once when the class is initialised. Several steps pick their
 * statements by database type, and step 11 opens a nested progress dialog on MSSQL. An exception
 * in any step stops the remaining steps and is reported, not rethrown.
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

// Upgrades the database schema step by step, starting from the stored schema version.
class SchemaUpgradeTask extends SchemaUpgrader implements IRunnableWithProgress
{
	/**
	 * Has 127 entries, indices 0 to 126, built once during class initialisation by passing each
	 * literal through toXorChars and then decodeString. run refers to entries only by index, and
	 * its indices do not follow table order, so inserting or removing an entry shifts every later
	 * index and silently changes which statement each step executes.
	 */
	private static final String stringTable[] = //
			new String[]
					{
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
							decodeString( toXorChars( "" ) ),
					};

	/**
	 * Returns the string's chars as a new array that decodeString then alters in place. A
	 * length-one array gets one extra xor before the positional pass, so such a char ends up
	 * combined with both 0x4a and the position-0 key 49.
	 */
	private static char[] toXorChars( final String s )
	{
		// toCharArray yields a fresh array, so the in-place edits here and in decodeString never
		// touch the literal itself.
		final char[] data = s.toCharArray();

		// single-character strings get an extra xor with a fixed key
		if ( data.length == 1 )
		{
			data[0] ^= 0x4a;
		}

		return data;
	}

	/**
	 * Applies a position-based xor to each char and returns the result as an interned String.
	 * Equal results from different table entries share one instance.
	 */
	private static String decodeString( final char[] data )
	{
		// Note: String deobfuscation is done inplace
		final int size = data.length;

		// The key repeats every five positions: 49, 84, 117, 21, 74. For example, index 7 gives 7
		// % 5 = 2 and is xored with 117, while index 10 restarts the cycle at 49.
		for ( int i = 0; size > i; ++i )
		{
			data[i] ^= //
					( ( i % 5 ) == 0 ) ? 49 //
							: ( ( i % 5 ) == 1 ) ? 84 //
									: ( ( i % 5 ) == 2 ) ? 117 //
											: ( ( i % 5 ) == 3 ) ? 21 : 74;
		}

		// intern() returns the canonical pooled instance for this content rather than the freshly
		// built String.
		return new String( data ).intern();
	}

	/**
	 * Runs every pending upgrade step inside a single try block. InterruptedException and every
	 * other exception thrown inside that block are caught below, so only a failure before the try
	 * can leave this method through its throws clause.
	 */
	@Override
	public void run( final IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
	{
		// IProgressMonitor.UNKNOWN sets no total amount of work, so the monitor shows
		// indeterminate progress and the steps below never call worked().
		monitor.beginTask( stringTable[10], IProgressMonitor.UNKNOWN );

		try
		{

			// The guards are independent ifs, not else-ifs, so the steps accumulate. A stored
			// version of 16 runs steps 17, 18 and 19. A version of 1 or lower runs all eighteen
			// steps. A version of 19 or higher runs none.
			if ( DBUtil.schemaVersion < 2 )
			{
				DBObject.execute( stringTable[108] );
				DBObject.execute( stringTable[7] );
				DBObject.execute( stringTable[4] );
				DBObject.execute( stringTable[63] );
				DBObject.execute( stringTable[87] );
				DBObject.execute( stringTable[5] );
				DBObject.execute( stringTable[102] );

				DBObject.execute( stringTable[36] );
				DBObject.execute( stringTable[56] );
				DBObject.execute( stringTable[30] );
				DBObject.execute( stringTable[49] );

				DBObject.execute( stringTable[122] );

				// Relations are registered only after the twelve statements above have run. The
				// five-argument addRelation overload takes two table strings and a flag.
				// Membership/Member and AclItem/FileInfo are each registered twice, once with
				// those extra arguments and once with the two-argument form.
				DBUtil.addRelation( FileInfo.class, FileInfo.class, stringTable[104], stringTable[62], true );
				DBUtil.addRelation( AclItem.class, Member.class );
				DBUtil.addRelation( AclItem.class, FileInfo.class );
				DBUtil.addRelation( AclItem.class, FileInfo.class, stringTable[79], stringTable[31], false );

				DBUtil.addRelation( AclItem.class, PermissionLookup.class, stringTable[106], stringTable[26], false );
				DBUtil.addRelation( Membership.class, Member.class, stringTable[94], stringTable[27], false );
				DBUtil.addRelation( Membership.class, Member.class );
				DBUtil.addRelation( Member.class, Rdn.class );
				DBUtil.addRelation( Member.class, Domain.class );

				// Runs after all relations are registered and before the step-2 log entry.
				DBObject.execute( stringTable[69] );

				DBUtil.logger.info( stringTable[64] );
			}

			if ( DBUtil.schemaVersion < 3 )
			{
				DBObject.execute( stringTable[65] );
				DBObject.execute( stringTable[11] );
				DBObject.execute( stringTable[2] );
				DBObject.execute( stringTable[85] );
				DBObject.execute( stringTable[8] );
				DBUtil.logger.info( stringTable[101] );
			}

			if ( DBUtil.schemaVersion < 4 )
			{
				DBObject.execute( stringTable[75] );

				DBObject.execute( stringTable[90] );

				DBObject.execute( stringTable[42] );

				DBUtil.logger.info( stringTable[88] );
			}

			if ( DBUtil.schemaVersion < 5 )
			{
				DBObject.execute( stringTable[73] );

				DBObject.execute( stringTable[19] );

				DBUtil.logger.info( stringTable[83] );
			}

			if ( DBUtil.schemaVersion < 6 )
			{
				DBObject.execute( stringTable[0] );

				DBObject.execute( stringTable[9] );

				DBUtil.logger.info( stringTable[53] );
			}

			if ( DBUtil.schemaVersion < 7 )
			{
				DBObject.execute( stringTable[18] );

				DBObject.execute( stringTable[54] );

				DBUtil.logger.info( stringTable[20] );
			}

			if ( DBUtil.schemaVersion < 8 )
			{
				// MSSQL gets one set of three statements and every other database type gets a
				// different three. The statement that follows is shared by all types.
				if ( DBUtil.getDatabaseType().equals( DatabaseType.MSSQL ) )
				{
					DBObject.execute( stringTable[23] );

					DBObject.execute( stringTable[41] );

					DBObject.execute( stringTable[50] );
				}
				else
				{
					DBObject.execute( stringTable[123] );

					DBObject.execute( stringTable[84] );

					DBObject.execute( stringTable[13] );
				}

				DBObject.execute( stringTable[33] );

				DBUtil.logger.info( stringTable[6] );
			}

			if ( DBUtil.schemaVersion < 9 )
			{
				DBObject.execute( stringTable[25] );

				DBObject.execute( stringTable[100] );

				DBObject.execute( stringTable[58] );

				DBUtil.logger.info( stringTable[22] );
			}

			if ( DBUtil.schemaVersion < 10 )
			{
				DBObject.execute( stringTable[71] );

				DBObject.execute( stringTable[98] );

				DBUtil.logger.info( stringTable[76] );
			}

			// Unlike the other steps, this one writes no info log and runs nothing for any type
			// except MSSQL. The H2 branch is deliberately empty.
			if ( DBUtil.schemaVersion < 11 )
			{
				if ( DBUtil.getDatabaseType().equals( DatabaseType.MSSQL ) )
				{
					// The nested dialog is parented to the active shell of the current SWT
					// display.
					final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog( Display.getCurrent().getActiveShell() );

					try
					{
						// Forks the setup task (fork = true) without a cancel button (cancelable =
						// false), and passes this upgrader to it.
						progressDialog.run( true, false, new DatabaseSetupTask( this ) );
					}
					catch ( InvocationTargetException | InterruptedException e )
					{
						// Failures of the nested setup are caught here rather than by the outer
						// handler. After logging and an error dialog that includes the root-cause
						// message, the upgrade carries on with step 12.
						DBUtil.logger.error( stringTable[51], e );
						MessageDialog.openError( null, stringTable[60], stringTable[34] + GUILogHandler.rootCauseMessage( e ) + stringTable[61] );
					}
				}
				else if ( DBUtil.getDatabaseType().equals( DatabaseType.H2 ) )
				{
					// nothing to do for H2
				}

			}

			if ( DBUtil.schemaVersion < 12 )
			{
				DBObject.execute( stringTable[89] );

				DBObject.execute( stringTable[109] );

				DBObject.execute( stringTable[55] );

				DBUtil.logger.info( stringTable[114] );
			}

			if ( DBUtil.schemaVersion < 13 )
			{
				DBObject.execute( stringTable[40] );
				DBObject.execute( stringTable[77] );

				DBObject.execute( stringTable[16] );
				DBObject.execute( stringTable[116] );

				DBObject.execute( stringTable[52] );

				DBObject.execute( stringTable[28] );

				DBUtil.logger.info( stringTable[111] );
			}

			// The checks are separate ifs, not an else-if chain, but each of the seven listed
			// types falls into exactly one group in the first set of four and exactly one in the
			// second set. Every one of these types therefore runs one type-specific statement,
			// then the shared statement, then another type-specific statement, then the final
			// shared one.
			if ( DBUtil.schemaVersion < 14 )
			{
				if ( DBUtil.getDatabaseType().equals( DatabaseType.ORACLE ) )
				{
					DBObject.execute( stringTable[95] );
				}
				
				if ( DBUtil.getDatabaseType().equals( DatabaseType.MSSQL ) )
				{
					DBObject.execute( stringTable[121] );
				}				

				if ( DBUtil.getDatabaseType().equals( DatabaseType.MYSQL ) || DBUtil.getDatabaseType().equals( DatabaseType.POSTGRESQL ) )
				{
					DBObject.execute( stringTable[93] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.H2 ) || DBUtil.getDatabaseType().equals( DatabaseType.DERBY ) || DBUtil.getDatabaseType().equals( DatabaseType.DB2 ) )
				{
					DBObject.execute( stringTable[66] );
				}

				// Runs for every database type, between the two groups of type-specific
				// statements.
				DBObject.execute( stringTable[72] );

				if ( DBUtil.getDatabaseType().equals( DatabaseType.ORACLE ) )
				{
					DBObject.execute( stringTable[99] );
				}
				if ( DBUtil.getDatabaseType().equals( DatabaseType.MSSQL ) )
				{
					DBObject.execute( stringTable[37] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.DERBY ) || DBUtil.getDatabaseType().equals( DatabaseType.DB2 ) )
				{
					DBObject.execute( stringTable[80] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.H2 ) || DBUtil.getDatabaseType().equals( DatabaseType.MYSQL ) || DBUtil.getDatabaseType().equals( DatabaseType.POSTGRESQL ) )
				{
					DBObject.execute( stringTable[120] );
				}

				// The last statement of step 14 runs for every type, after both groups of
				// type-specific statements.
				DBObject.execute( stringTable[81] );

				DBUtil.logger.info( stringTable[82] );
			}

			if ( DBUtil.schemaVersion < 15 )
			{
				DBObject.execute( stringTable[112] );

				DBObject.execute( stringTable[119] );

				DBUtil.logger.info( stringTable[38] );
			}

			if ( DBUtil.schemaVersion < 16 )
			{
				// Only MSSQL, DB2, Derby, Oracle and PostgreSQL run these six statements. H2 and
				// MySQL skip straight to the shared statement below.
				if ( DBUtil.getDatabaseType().equals( DatabaseType.MSSQL ) || DBUtil.getDatabaseType().equals( DatabaseType.DB2 ) || DBUtil.getDatabaseType().equals( DatabaseType.DERBY ) || DBUtil.getDatabaseType().equals( DatabaseType.ORACLE ) || DBUtil.getDatabaseType().equals( DatabaseType.POSTGRESQL ) )
				{
					DBObject.execute( stringTable[57] );
					DBObject.execute( stringTable[44] );
					DBObject.execute( stringTable[107] );
					DBObject.execute( stringTable[14] );
					DBObject.execute( stringTable[46] );
					DBObject.execute( stringTable[67] );
				}

				DBObject.execute( stringTable[24] );

				DBUtil.logger.info( stringTable[32] );
			}

			// Each of the seven types falls into exactly one of the four groups, so every one of
			// them runs one type-specific statement before the shared one.
			if ( DBUtil.schemaVersion < 17 )
			{
				if ( DBUtil.getDatabaseType().equals( DatabaseType.ORACLE ) )
				{
					DBObject.execute( stringTable[15] );
				}
				if ( DBUtil.getDatabaseType().equals( DatabaseType.MSSQL ) )
				{
					DBObject.execute( stringTable[70] );
				}
				if ( DBUtil.getDatabaseType().equals( DatabaseType.DERBY ) || DBUtil.getDatabaseType().equals( DatabaseType.DB2 ) )
				{
					DBObject.execute( stringTable[124] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.H2 ) || DBUtil.getDatabaseType().equals( DatabaseType.MYSQL ) || DBUtil.getDatabaseType().equals( DatabaseType.POSTGRESQL ) )
				{
					DBObject.execute( stringTable[78] );
				}

				DBObject.execute( stringTable[39] );

				DBUtil.logger.info( stringTable[17] );
			}

			// Counting the overlapping groups, each of the seven types runs exactly three
			// type-specific statements. For example, Derby runs two from the H2/Derby/DB2 group
			// and one from the Derby/DB2 group, while MySQL runs two from its own group and one
			// from the H2/MySQL/PostgreSQL group. After that come four shared statements.
			if ( DBUtil.schemaVersion < 18 )
			{
				if ( DBUtil.getDatabaseType().equals( DatabaseType.ORACLE ) )
				{
					DBObject.execute( stringTable[118] );

					DBObject.execute( stringTable[115] );

					DBObject.execute( stringTable[105] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.MSSQL ) )
				{
					DBObject.execute( stringTable[21] );
					DBObject.execute( stringTable[126] );
					DBObject.execute( stringTable[117] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.MYSQL ) || DBUtil.getDatabaseType().equals( DatabaseType.POSTGRESQL ) )
				{
					DBObject.execute( stringTable[47] );
					DBObject.execute( stringTable[125] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.H2 ) || DBUtil.getDatabaseType().equals( DatabaseType.DERBY ) || DBUtil.getDatabaseType().equals( DatabaseType.DB2 ) )
				{
					DBObject.execute( stringTable[91] );
					DBObject.execute( stringTable[12] );
				}

				// Adds a third statement for Derby and DB2, which have already run two in the
				// previous group.
				if ( DBUtil.getDatabaseType().equals( DatabaseType.DERBY ) || DBUtil.getDatabaseType().equals( DatabaseType.DB2 ) )
				{
					DBObject.execute( stringTable[3] );
				}

				// Adds a third statement for H2, MySQL and PostgreSQL. H2 got its first two from
				// the H2/Derby/DB2 group, and MySQL and PostgreSQL got theirs from the
				// MySQL/PostgreSQL group.
				if ( DBUtil.getDatabaseType().equals( DatabaseType.H2 ) || DBUtil.getDatabaseType().equals( DatabaseType.MYSQL ) || DBUtil.getDatabaseType().equals( DatabaseType.POSTGRESQL ) )
				{
					DBObject.execute( stringTable[86] );
				}

				// These four statements run for every database type, after its type-specific ones.
				DBObject.execute( stringTable[68] );
				DBObject.execute( stringTable[48] );

				DBObject.execute( stringTable[29] );
				DBObject.execute( stringTable[103] );
				DBUtil.logger.info( stringTable[1] );
			}

			// Uses the same one-statement-per-type split as step 17, followed by a shared
			// statement. This is the highest step, so a stored version of 19 or higher skips the
			// whole chain.
			if ( DBUtil.schemaVersion < 19 )
			{
				if ( DBUtil.getDatabaseType().equals( DatabaseType.ORACLE ) )
				{
					DBObject.execute( stringTable[96] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.MSSQL ) )
				{
					DBObject.execute( stringTable[92] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.DERBY ) || DBUtil.getDatabaseType().equals( DatabaseType.DB2 ) )
				{
					DBObject.execute( stringTable[110] );
				}

				if ( DBUtil.getDatabaseType().equals( DatabaseType.H2 ) || DBUtil.getDatabaseType().equals( DatabaseType.MYSQL ) || DBUtil.getDatabaseType().equals( DatabaseType.POSTGRESQL ) )
				{
					DBObject.execute( stringTable[35] );
				}

				DBObject.execute( stringTable[43] );
				DBUtil.logger.info( stringTable[113] );
			}
		}
		catch ( final Exception e )
		{
			// Any exception from a step ends the whole chain, so later steps never run. Statements
			// already executed by the failing step and by earlier steps are not undone here.
			DBUtil.logger.error( stringTable[74], e );

			// The message reports DBUtil.schemaVersion, which is the version read before the
			// upgrade, not the step that failed, followed by the exception's own message.
			MessageDialogs.showMessage( MessageDialog.ERROR, stringTable[97], stringTable[59] + DBUtil.schemaVersion + stringTable[45] + e.getMessage() );
		}
	}
}
