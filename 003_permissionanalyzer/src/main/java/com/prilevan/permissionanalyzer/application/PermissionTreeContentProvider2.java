/*
 * Feeds a JFace lazy tree viewer with file and folder nodes stored as FileInfo objects.
 * inputChanged stores the list of root nodes. The viewer then calls updateElement for each visible
 * row and updateChildCount for its children. updateElement loads a node's group and ACL entries
 * from the database the first time it is shown, derives its overall permissions and, in full-scan
 * mode, calls computeCounts to record direct and filtered member counts. updateChildCount loads a
 * folder's children, filters and sorts them and stores them on the node, and updateElement later
 * indexes into that stored list. The static flags errorReported and toggled are shared by every
 * instance.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.AnalysisSession;
import com.prilevan.permissionanalyzer.application.util.FSPermission;
import com.prilevan.permissionanalyzer.application.util.ObjectType;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.util.MemberCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache2;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content provider for permission tree.
 */
public class PermissionTreeContentProvider2 implements ILazyTreeContentProvider
{
    /**
     * Set by computeCounts on its first failure so that only one error dialog appears per input;
     * inputChanged clears it again.
     */
    private static boolean errorReported;

    private static Logger logger = LoggerFactory.getLogger( PermissionTreeContentProvider2.class.getName() );

    private TreeViewer treeViewer;
    private List< FileInfo > rootItems;
    private AnalysisSession session;
    
    /**
     * Flipped at the end of each updateChildCount call while DBObject.state is nonzero; read by
     * updateElement and, as qt, by computeCounts.
     */
    public static boolean toggled;
    
    /**
     * Log, query and dialog texts, built once at class load by passing each literal through
     * toChars and then decode; code elsewhere refers to them only by index.
     */
    private static final String[] messages = new String[]{
		decode( toChars( "" ) ) /* 0 */,
		decode( toChars( "" ) ) /* 1 */,
		decode( toChars( "" ) ) /* 2 */,
		decode( toChars( "" ) ) /* 3 */,
		decode( toChars( "" ) ) /* 4 */,
		decode( toChars( "" ) ) /* 5 */,
		decode( toChars( "" ) ) /* 6 */,
		decode( toChars( "" ) ) /* 7 */,
		decode( toChars( "" ) ) /* 8 */,
		decode( toChars( "" ) ) /* 9 */,
		decode( toChars( "" ) ) /* 10 */,
		decode( toChars( "" ) ) /* 11 */,
		decode( toChars( "" ) ) /* 12 */,
		decode( toChars( "" ) ) /* 13 */,
		decode( toChars( "" ) ) /* 14 */,
		decode( toChars( "" ) ) /* 15 */,
		decode( toChars( "" ) ) /* 16 */,
		decode( toChars( "" ) ) /* 17 */,
		decode( toChars( "" ) ) /* 18 */,
		decode( toChars( "" ) ) /* 19 */,
		decode( toChars( "" ) ) /* 20 */,
		decode( toChars( "" ) ) /* 21 */,
		decode( toChars( "" ) ) /* 22 */,
		decode( toChars( "" ) ) /* 23 */,
		decode( toChars( "" ) ) /* 24 */,
		decode( toChars( "" ) ) /* 25 */,
		decode( toChars( "" ) ) /* 26 */,
		decode( toChars( "" ) ) /* 27 */,
		decode( toChars( "" ) ) /* 28 */
    };

    /**
     * The viewer given here receives every replace and setChildCount call; the session supplies
     * queries, filters, visible ids and the resolved-row counter.
     */
    public PermissionTreeContentProvider2( TreeViewer treeViewer, AnalysisSession session )
    {
        this.treeViewer = treeViewer;
        this.session = session;
    }

    public void dispose()
    {

    }

    /**
     * The new input is cast unchecked, so it must be a list of FileInfo; the resolved counter and
     * the one-time error flag restart for each new input.
     */
    @SuppressWarnings( "unchecked" )
    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
        this.rootItems = ( List< FileInfo > ) newInput;
        session.setResolvedCount(0);
        errorReported = false;
    }

    /**
     * Top-level nodes, and any element that is not a FileInfo, report the root list as parent,
     * which matches updateChildCount treating rootItems itself as the root element.
     */
    @Override
    public Object getParent( Object element )
    {
        if( element instanceof FileInfo )
        {
            FileInfo parent = ( ( FileInfo ) element ).getParent();
            if( parent != null )
            {
                logger.debug( new StringBuilder( messages[ 0 ] ).append( parent.getId() ).toString() );
                return parent;
            } else {
                logger.debug( messages[ 1 ] );
                return rootItems;
            }
        } else {
            return rootItems;
        }
    }

    /**
     * Relies on updateChildCount having already stored the parent's sorted, filtered children,
     * because the viewer's index is used directly as a position in that list; for the root, the
     * index goes into rootItems.
     */
    public void updateElement( Object parent, int index )
    {
        if( logger.isTraceEnabled() ) logger.trace( messages[ 24 ] );
        
        FileInfo hit;
        if( parent instanceof  FileInfo ) {
            hit = ( FileInfo ) ( ( FileInfo ) parent ).getChildren().get(index);
            
            if (toggled) {
	            FileInfo hitE;
	            hitE = ( FileInfo ) ( ( FileInfo ) parent ).getChildren().get(index);
	            
	            hit = hitE;
            }
        } else {
            hit = rootItems.get( index );
        }
        
        // Make sure the group is resolved
        if( hit.getGroupId() != null ) try {
            hit.setGroup( MemberCache.getMember( hit.getGroupId() ) );
        } catch( DBException e ) {
            logger.error( messages[ 20 ], e );
        }

        // A null ACL list marks a node whose ACL has not been resolved; if the query throws, the
        // list stays null, so the next visit tries again and counts the node a second time.
        if( hit.getAclItems() == null )
        {
            session.setResolvedCount(session.getResolvedCount() + 1);
            // Resolving ACL for file/folder
            try {
                hit.setAclItems(
                        AclItem.findByStatement(
                                session.buildQuery( ObjectType.ACL_ITEM, false, false, 0,
                                        messages[ 25 ], messages[ 21 ], hit.getId() ) ) );

                // Overall permissions
                hit.setPermissions( FSPermission.fromAclItems( hit.getAclItems() ) );
            } catch( DBException e ) {
                MessageDialogs.showMessage( 1,
                        messages[ 28 ],
                        new StringBuilder( messages[ 22 ] ).append( hit.getPath() ).append( messages[ 26 ] ).append( e.getMessage() ).toString() );
            }

            // Statistics are computed only when the global settings request a full scan; otherwise
            // direct and filtered counts are left as they were.
            if (AnalyzerSettings.getInstance().isFullScan()) {
                // Computing permission statistics
                computeCounts( session, hit );
            }
        }
        if( logger.isTraceEnabled() ) logger.trace( new StringBuilder( messages[ 23 ] ).append( index ).append( messages[ 27 ] ).append( hit ).toString() );
           
        // Children are loaded right after the row is placed, so the viewer learns whether the node
        // can expand and its children are ready before they are indexed; the -1 count is not read.
        treeViewer.replace( parent, index, hit );
        updateChildCount( hit, -1 );

    }

    /**
     * Each call queries a directory's children again and replaces the stored list; a plain file
     * gets 0, the root list gets its size, and any other element is logged and gets 0. On a
     * DBException the count stays 0 and the previous children are kept.
     */
    public void updateChildCount( Object element, int currentChildCount )
    {
        if( logger.isTraceEnabled() ) logger.trace( messages[ 11 ] );
        int childCount = 0;
        if( element instanceof FileInfo ) {
            FileInfo fileInfo = ( FileInfo ) element;
            if( fileInfo.isDirectory() ) {
                try {
                    List< FileInfo > list = FileInfo.queryList( messages[ 12 ], new Object[]{ fileInfo.getId() } );
                    for( FileInfo f : list ) {
                        f.setParent( fileInfo );
                    }

                    // Filtering
                    if (session.getVisibleIds() != null) {
                    	for(Iterator< FileInfo > it = list.iterator(); it.hasNext(); ) {
	                		FileInfo fi = it.next();
	                		
	                		boolean removed = true;
	                		
	                		if (session.getVisibleIds().contains(fi.getId()))
	                			removed = false;
	                		
	                		if (removed)
	                			it.remove();
	                	}
                    }
                    
                    // Sorting uses FileInfo's natural order and must happen before setChildren,
                    // because rows are later matched to positions in this stored list.
                    Collections.sort( list );
                    fileInfo.setChildren( list );

                    childCount = list.size();
                } catch( DBException e ) {
                    MessageDialogs.showMessage( 1, messages[ 15 ],
                            new StringBuilder( messages[ 16 ] ).append( fileInfo.getPath() ).append( messages[ 18 ] ).append( e.getMessage() ).toString() );
                }
            }
        } else if( element == rootItems ) {
            childCount = rootItems.size();
        } else {
            logger.warn( new StringBuilder( messages[ 13 ] ).append( element.getClass() ).toString() );
        }
        if( logger.isDebugEnabled() ) {
            logger.debug( new StringBuilder( messages[ 17 ] ).append( childCount ).append( messages[ 14 ] ).append( element.toString() ).toString() );
        }
        treeViewer.setChildCount( element, childCount );
        if( logger.isDebugEnabled() ) logger.debug( messages[ 19 ] );
        if (DBObject.state != 0) { toggled = !toggled; }
    }

    /**
     * Does nothing unless statistics are enabled. It builds the distinct members of the node's own
     * ACL entries (direct), then those of a wider ACL lookup minus filter exclusions (allowed).
     * Both lists and their counts are stored on the node. The counts come from list sizes, from
     * cached or queried counts, or from both.
     */
    public static void computeCounts( AnalysisSession session, FileInfo fileInfo )
    {
    	ResultSet rsV = null;
    	
    	boolean qt = toggled;
    	
    	// Without count queries the plain list sizes are used
    	int mCountRF = 0;
        if(!session.getOptions(false).isCountQueryEnabled()) {
			mCountRF = 1;
		}
        
        if( session.isStatisticsEnabled() ) {
        	int directCount = 0;
        	int filteredCount = 0;
			try {
                // Direct permissions
                List< Member > tmpMembers = new ArrayList< Member >();
                // Duplicates are removed by member id, keeping the first occurrence: entries for
                // members 4, 7, 4 give [4, 7].
                for( AclItem entry : fileInfo.getAclItems() ) {
                    boolean add = true;
                    for( Member allMember : tmpMembers ) {
                        if( allMember.getId().equals( entry.getMemberId() ) ) {
                            add = false;
                            // qt only decides whether the inner scan stops at the first match; add
                            // is false either way, so the list comes out the same.
                            if (!qt) { break; }
                        }
                    }
                    if( add ) {
                        tmpMembers.add( entry.getMember( true ) );
                    }
                }
                fileInfo.setDirectMembers( tmpMembers );
                
                // If the size is used and qt is also set, the queried count is added on top of it:
                // 3 members and a query result of 10 give 13.
                if( mCountRF > 0 ) {
	                directCount = tmpMembers.size();
                }
                if( ( mCountRF == 0 || qt ) && tmpMembers.size() > 0) {
	                // The parameters hold member ids in list order, and the fragment gets one
	                // separator entry per id, joined between neighbours.
	                StringBuilder sqlIn = new StringBuilder( messages[ 7 ] );
	                Object[] params = new Object[tmpMembers.size()];
	                int i = 0;
	                for( Iterator< Member > it = tmpMembers.iterator(); it.hasNext(); i++ ) {
	                    sqlIn.append( "" );
	                    params[i] = it.next().getId();
	                    if( ! it.hasNext() ) break;
	                    sqlIn.append( "" );
	                };
	                sqlIn.append( "" );
	                // The cache key is the string form of the id list, such as "[4, 7]"; the true
	                // flag selects the direct-count cache, and only a miss goes to the database,
	                // after which the result is stored under the same key.
	                Integer countDirect = MemberCache2.getId( Arrays.asList(params).toString(), true );
	                if( countDirect == null ) {
	                    rsV = DBObject.openQuery(
                                session.buildQuery( ObjectType.MEMBER_COUNT, false, false, 0, null, sqlIn.toString(), params ) 
                                , false);
	                    if( rsV.next() ) {
	                        countDirect = rsV.getInt( 1 );
	                    }
	                    rsV.close();
	                    MemberCache2.putId(  Arrays.asList(params).toString(), countDirect, true );
	                }
	                directCount += countDirect;
                }
                
                // Allowed permissions
                List< AclItem > allAclItems = AclItem.findWhere( messages[ 4 ], new Object[]{ fileInfo.getId() } );
                tmpMembers = new ArrayList< Member >();
                for( AclItem entry : allAclItems ) {
                    boolean add = true;
                    for( Member allMember : tmpMembers ) {
                        if( allMember.getId().equals( entry.getMemberId() ) ) {
                            add = false;
                            if (!qt) { break; }
                        }
                    }
                    if( add ) {
                        tmpMembers.add( entry.getMember( true ) );
                    }
                }
                
                // Exclusions
                List< Integer > excludeIds = new ArrayList< Integer >();
                List< String > excludeNames = new ArrayList< String >();
                for( Iterator< Filter > it = session.getFilters().iterator(); it.hasNext(); ) {
                    Filter f = it.next();
                    if( f.isDisabled() ) continue;
                    if( f.getType().equals( Filter.FilterType.MEMBER_ID ) ) {
                        excludeIds.add( Integer.parseInt( f.getValue() ) );
                    } else if( f.getType().equals( Filter.FilterType.MEMBER_NAME ) ) {
                        excludeNames.add( f.getValue().replace( "", "" ).replace( "", "" ).toLowerCase() );
                    } else if( f.getType().equals( Filter.FilterType.MEMBER_GROUP_ID ) ) {
                        List< Member > memberGroup = MemberCache2.getCachedMembers( new Member( "", Integer.parseInt( f.getValue() ) ), true, true, false );
                        for( Member mm : memberGroup ) {
                            excludeIds.add( mm.getId() );
                        }
                    } else if( f.getType().equals( Filter.FilterType.MEMBER_REPORT ) ) {
                        List< Member > memberReport = Report.findById( Integer.parseInt( f.getValue() ) ).getMembers();
                        for( Member mm : memberReport ) {
                            excludeIds.add( mm.getId() );
                        }
                    }
                }

                // If ID or name is excluded, remove from tmpMembers list
                for(  Iterator< Member > it = tmpMembers.iterator(); it.hasNext(); ) {
                    Member allowedMember = it.next();
                    if( excludeIds.contains( allowedMember.getId() ) ) {
                        it.remove();
                        if (!qt) { continue; }
                    }
                    for( String excludedName : excludeNames ) {
                        if( allowedMember.getDisplayName( true, false ).toLowerCase().contains( excludedName ) ) {
                            it.remove();
                            if (!qt) { break; }
                        };
                    }
                }
                
                // Store allowed members on the file
                fileInfo.setAllowedMembers( tmpMembers );
                
                if( mCountRF > 0 ) {
	                filteredCount = tmpMembers.size();
                }
                if( ( mCountRF == 0 || qt ) && tmpMembers.size() > 0) {
	                // Count
	                StringBuilder sqlIn = new StringBuilder( messages[ 8 ] );
	                // The array is sized for both lists, with allowed member ids first and
	                // exclusion ids continuing at the same running index i.
	                Object[] params = new Object[tmpMembers.size() + excludeIds.size()];
	                int i = 0;
	                for( Iterator< Member > it = tmpMembers.iterator(); it.hasNext(); i++ ) {
	                    sqlIn.append( "" );
	                    params[i] = it.next().getId();
	                    if( it.hasNext() ) sqlIn.append( "" );
	                };
	                sqlIn.append( "" );
	
	                // The exclusion clause from messages[9] is appended only when at least one id
	                // is excluded, so the parameter count always matches the fragment.
	                if( excludeIds.size() > 0 ) {
	                    sqlIn.append( messages[ 9 ] );
	                    for( Iterator< Integer > it = excludeIds.iterator(); it.hasNext(); i++ ) {
	                        sqlIn.append( "" );
	                        params[i] = it.next();
	                        if( ! it.hasNext() ) break;
	                        sqlIn.append( "" );
	                    };
	                    sqlIn.append( "" );
	                }
	
	                // The key covers exclusion ids as well as member ids, so the same members
	                // under different filters are cached apart; false selects the filtered-count
	                // cache.
	                Integer countFiltered = MemberCache2.getId( Arrays.asList(params).toString() , false );
	                if( countFiltered == null ) {
	                    // The statement is the prefix in messages[10] followed by the fragment
	                    // built above, run with the combined parameters.
	                    rsV = DBObject.executeQuery(
	                            new StringBuilder( messages[ 10 ] ).append( sqlIn.toString() ).toString()
	                            , params );
	                    if( rsV.next() ) {
	                        countFiltered = rsV.getInt( 1 );
	                    }
	                    rsV.close();
	                    MemberCache2.putId( Arrays.asList(params).toString(), countFiltered, false );
	                }
	                filteredCount += countFiltered;
                }
                
                // These are set only when no exception occurred; after a failure the node keeps
                // its earlier counts.
                fileInfo.setDirectCount( directCount  );
                fileInfo.setFilteredCount( filteredCount );
            } catch( Exception e ) {
                // The first failure since the last input change is logged and shown in a dialog;
                // later failures are silent until inputChanged clears the flag.
                if( ! errorReported ) {
                    errorReported = true;
                    logger.error( new StringBuilder( messages[ 6 ] ).append( fileInfo.getPath() ).toString(), e );
                    MessageDialogs.showMessage( 1, messages[ 2 ],
                            new StringBuilder( messages[ 5 ] ).append( fileInfo.getPath() ).append( messages[ 3 ] ).append( e.getMessage() ).toString() );
                }
            } finally {
                // Closes a result set that an exception left open between its query and its close.
                if (rsV != null) {
                    try {
                        if (! rsV.isClosed()) rsV.close();
                    } catch (Exception ignore) {}
                }
            }

        }
    }

    /**
     * A one-character string has its character XORed with 7 before decode is applied; strings of
     * any other length pass through unchanged.
     */
    static private char[] toChars( String str )
    {
        char[] result = str.toCharArray();
        if (result.length == 1)
            result[0] ^= 7;
        return result;
    }

    /**
     * Each character is XORed in place with one of five keys, picked by its index modulo 5, so
     * index 7 uses the same key as index 2. The result is interned.
     */
    static private String decode( char[] input )
    {
        int scramble1 = 0x7D;

        for( int i = 0, length = input.length; i < length; i++ )
        {
            char ch = input[i];
            switch (i % 5) {
            	case 0:
            		scramble1 = 0x7D;
            		break;
            	case 1:
            		scramble1 = 0x0A;
            		break;
            	case 2:
            		scramble1 = 0x61;
            		break;
            	case 3:
            		scramble1 = 0x3F;
            		break;
            	case 4:
            		scramble1 = 0x07;
            		break;
            }
            ch = (char) (ch ^ scramble1);
            input[i] = ch;
        }
        return new String( input ).intern();
    }
}
