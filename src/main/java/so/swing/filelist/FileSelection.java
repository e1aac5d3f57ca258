/*
 * Packages a drag-and-drop or clipboard selection of files and table rows as a Transferable, and
 * offers static helpers that read such data back from any Transferable. The constructor decides
 * once which flavors to advertise. File flavors are added when the file list is non-empty. Row
 * flavors are added when the row list is non-empty, plus a cut-marker flavor when cut handshaking
 * is requested or agreed. getTransferData serves every file flavor from the same file list, as a
 * list or as URI-list text in various wrappers. An Id, serialized with the selection, lets eq
 * match a selection with its serialized copy.
 */
package so.swing.filelist;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

import so.util.Context;

public class FileSelection implements Transferable, Serializable{
	/**
	 * Both CUT_REQUEST and CUT_AGREE make a selection that has rows also advertise the cut-marker
	 * flavor; NONE does not.
	 */
	public enum CutHandshaking{NONE,CUT_REQUEST,CUT_AGREE}
	/**
	 * Each flavor factory logs a ClassNotFoundException and returns null, so the matching constant
	 * is null if its class cannot be loaded.
	 */
	private static DataFlavor createURIListDataFlavor(){
    	try {
    		return new DataFlavor("text/uri-list;class=java.lang.String");
		} catch (ClassNotFoundException e) {
			Logger.getLogger(FileSelection.class.getName()).log(Level.WARNING, null, e);
		}
    	return null;
    }
    
    private static DataFlavor createFileSelectionDataFlavor(){
    	try {
    		return new DataFlavor("application/x-java-serialized-object;class="+FileSelection.class.getName());
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}
    	return null;
    }
    
    private static DataFlavor createCutTransferableFlavor(){
    	try {
    		return new DataFlavor("application/x-java-serialized-object;class="+Boolean.class.getName());
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}
    	return null;
    }
    
    private static DataFlavor createResIdsFlavor(){
    	try {
    		// A JVM-local object reference flavor hands over the row list object itself, so it
    		// only reaches receivers in the same JVM; the serialized Id flavor below serves other
    		// receivers.
    		return new DataFlavor("application/x-java-jvm-local-objectref;class="+List.class.getName());
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}
    	return null;
    }
    
    private static DataFlavor createResIdsFlavorSer(){
    	try {
    		return new DataFlavor("application/x-java-serialized-object;class="+Id.class.getName());
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}
    	return null;
    }
    
    private static final DataFlavor URI_LIST_FLAVOR = createURIListDataFlavor();
    private static final DataFlavor RES_IDS_FLAVOR = createResIdsFlavor();
    private static final DataFlavor RES_IDS_FLAVOR_SER = createResIdsFlavorSer();
    private static final DataFlavor RES_TRANS_FLAVOR = createFileSelectionDataFlavor();
    private static final DataFlavor RES_TRANS_CUT_FLAVOR = createCutTransferableFlavor();
    
    /**
     * Row flavors without the cut marker; createResIdsCutFlavors adds RES_TRANS_CUT_FLAVOR as a
     * fourth entry.
     */
    private static List<DataFlavor> createResIdsFlavors(){
    	List<DataFlavor> rval = new ArrayList<DataFlavor>();    	
    	rval.add(RES_IDS_FLAVOR);
    	rval.add(RES_IDS_FLAVOR_SER);
    	rval.add(RES_TRANS_FLAVOR);
    	return rval;
    }
    
    private static List<DataFlavor> createResIdsCutFlavors(){
    	List<DataFlavor> rval = new ArrayList<DataFlavor>();
    	rval.add(RES_IDS_FLAVOR);
    	rval.add(RES_IDS_FLAVOR_SER);
    	rval.add(RES_TRANS_FLAVOR);
    	rval.add(RES_TRANS_CUT_FLAVOR);
    	return rval;
    }
    
    private static final List<DataFlavor> RES_IDS_FLAVORS = createResIdsFlavors();
    private static final List<DataFlavor> RES_IDS_CUT_FLAVORS = createResIdsCutFlavors();
    
    /**
     * File flavors in the order they are advertised: the Java file list, then text/uri-list in
     * several representations and charsets, then a serialized String; all but the first are served
     * from one URI-list text.
     */
    private static List<DataFlavor> getSupportedFileFlavors(){
    	List<DataFlavor> rval = new ArrayList<DataFlavor>();
    	rval.add(DataFlavor.javaFileListFlavor);
    	addFlavor(rval,"text/uri-list;class=java.io.Reader");
    	rval.add(URI_LIST_FLAVOR);
    	addFlavor(rval,"text/uri-list;class=java.nio.CharBuffer");
    	addFlavor(rval,"text/uri-list;class=java.io.InputStream;charset=UTF-16");
    	addFlavor(rval,"text/uri-list;class=java.nio.ByteBuffer;charset=UTF-16");
    	addFlavor(rval,"text/uri-list;class=java.io.InputStream;charset=UTF-8");
    	addFlavor(rval,"text/uri-list;class=java.nio.ByteBuffer;charset=UTF-8");
    	addFlavor(rval,"application/x-java-serialized-object;class=java.lang.String");
    	return Collections.unmodifiableList(rval);
    }
    /**
     * A flavor whose class fails to load is logged and left out, so the list can hold fewer
     * entries than there are calls.
     */
    private static void addFlavor(List<DataFlavor> flavors, String mime){
    	try {
			flavors.add(new DataFlavor(mime));
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}
    }
    private static final List<DataFlavor> FLAVORS = getSupportedFileFlavors();
    
    public static boolean isFileFlavor(DataFlavor flavor){
    	return FLAVORS.contains(flavor);
    }
    public static boolean isResFlavor(DataFlavor flavor){
    	return RES_IDS_FLAVOR.equals(flavor);
    }
    /**
     * True when the drop offers any file flavor or the JVM-local row flavor; the serialized Id
     * flavor alone does not count here.
     */
    public static boolean isSupport(TransferHandler.TransferSupport support){
    	for(Iterator<DataFlavor> it = FLAVORS.iterator();it.hasNext();){
    		if(support.isDataFlavorSupported(it.next()))
    			return true;
    	}
    	return support.isDataFlavorSupported(RES_IDS_FLAVOR);
    }
	/**
	 * The JVM-local row flavor suffices by itself; with only the serialized Id flavor, the data is
	 * fetched and must really be an Id.
	 */
	public static boolean canUseResFlavor(Transferable t) {
		if(!t.isDataFlavorSupported(RES_IDS_FLAVOR)){
			if(t.isDataFlavorSupported(RES_IDS_FLAVOR_SER))
				return loadId(t) != null;
			return false;
		}else
			return true;
	}
	/**
	 * Extract File instances from the drop data.
	 * @return the files, or null
	 */
	public static List<File> getFiles(Transferable t){
		try{
			// The Java file list wins when at least one entry has a non-empty path; otherwise the
			// URI-list text is parsed.
			if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
				List<File> rval = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
				if(rval!=null && !rval.isEmpty()){
					// A list made only of empty paths is not usable; fall back to the URI list.
					for(File file : rval){
						if(!"".equals(file.getPath()))
							return rval;
					}
				}
			}
			// Null when neither flavor is offered; flavor and read errors are logged and also give
			// null.
			if(!t.isDataFlavorSupported(URI_LIST_FLAVOR))
				return null;
			String str = (String) t.getTransferData(URI_LIST_FLAVOR);
			return convertToFileList(str);
		}catch(UnsupportedFlavorException ex){
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}catch(IOException ex){
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}
	/**
	 * Returns the FileSelection under the serialized flavor; a copy from another JVM holds no
	 * file, row or flavor list, since those fields are transient.
	 */
	public static FileSelection getTransferable(Transferable t){
		try{
			return (FileSelection) t.getTransferData(RES_TRANS_FLAVOR);
		}catch(UnsupportedFlavorException e){
			// Not a FileSelection transfer.
			return null;
		}catch(IOException ex){
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}
	private static List<File> convertToFileList(String data){
		List<File> list = new ArrayList<File>();
    	// Both '\r' and '\n' are delimiters, so CRLF line ends and blank lines yield no empty
    	// tokens.
    	StringTokenizer st = new StringTokenizer(data,"\r\n");
    	while(st.hasMoreTokens()){
    		String s = st.nextToken();
    		if(s.startsWith("#"))
    			// the line is a comment
    			continue;
    		try {
    			URI uri = new URI(s);
    			File file = new File(uri);
				list.add(file);
			} catch (URISyntaxException e) {
				// When the thread context flag is set, a malformed URI aborts the whole drop with
				// InvalidDnDOperationException; otherwise the line is logged and skipped.
				if(Boolean.TRUE.equals(Context.getThreadContext().get("KFileList.TH.cantImport",Boolean.class)))
			    	throw new InvalidDnDOperationException("Possible OS problem.");
				Logger.getLogger(FileSelection.class.getName()).log(Level.WARNING, "Malformed URI", e);
			} catch (IllegalArgumentException e) {
				// new File(URI) rejects URIs that are not absolute hierarchical file: URIs, such
				// as an http: line; these are logged and skipped.
				Logger.getLogger(FileSelection.class.getName()).log(Level.WARNING, "The URI is not a valid 'file:' URI", e);
			}
    	}
    	return list;
	}
	/**
	 * Rows come back only through the JVM-local flavor; null when it is absent or retrieval fails.
	 */
	public static List<FileListTableRow> getResources(Transferable t){
		if(t.isDataFlavorSupported(RES_IDS_FLAVOR)){
			try{
				return (List<FileListTableRow>) t.getTransferData(RES_IDS_FLAVOR);
			}catch(UnsupportedFlavorException ex){
				Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
			}catch(IOException ex){
				Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return null;
	}
	/**
	 * Data that is not an Id, or any retrieval error, gives null.
	 */
	private static Id loadId(Transferable t){
		try{
			Object o = t.getTransferData(RES_IDS_FLAVOR_SER);
			if(!(o instanceof Id)){
				return null;
			}
			return (Id) o;
		}catch(UnsupportedFlavorException ex){
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}catch(IOException ex){
			Logger.getLogger(FileSelection.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}

    /**
     * Only the Id, handshake state, original, source id and file-list id go into a serialized
     * copy.
     */
    private final transient List<File> data;
    private final transient List<FileListTableRow> rows;
    private final transient List<DataFlavor> flavors = new ArrayList<DataFlavor>();
    /**
     * Taken once per instance from Id's counter; eq compares selections by it.
     */
    private final Id id = new Id();
    private CutHandshaking cutHandshaking;
    /**
     * Set only by the second constructor; getSourceId and getFileListId fall back to it.
     */
    private final FileSelection original;
    private Object sourceId;
    private KFileList.FileListId fileListId;

    public FileSelection(List<File> data, List<FileListTableRow> rows,
			CutHandshaking cutHandshaking, Object sourceId,
			KFileList.FileListId fileListId) {
		super();
		this.data = data;
		this.rows = rows;
		this.cutHandshaking = cutHandshaking;
		this.original = null;
		this.sourceId = sourceId;
		this.fileListId = fileListId;
		addNeededFlavors();
	}

    /**
     * Builds a selection derived from an earlier one, marked CUT_AGREE; source id and file-list id
     * stay null here and are taken from original on first use.
     */
    public FileSelection(List<File> data, List<FileListTableRow> rows, FileSelection original){
        this.data = data;
    	this.rows = rows;
    	this.cutHandshaking = CutHandshaking.CUT_AGREE;
		this.original = original;
        addNeededFlavors();
    }
	
	/**
	 * Flavors are fixed here: a later setCutHandshaking neither adds nor removes the cut-marker
	 * flavor.
	 */
	private void addNeededFlavors(){
		if(data != null && !data.isEmpty()){
			addFilesFlavors();
		}
		if(rows != null && !rows.isEmpty()){
			addResFlavors();
		}
	}
    
    private Id getId(){
    	return id;
    }
    
    /**
     * Adds the file flavors to this selection.
     * Must be called in the constructors.
     */
    private void addFilesFlavors(){
    	flavors.addAll(FLAVORS);
    }

    /**
     * Adds the resource flavors to this selection.
     * Must be called in the constructors.
     */
    private void addResFlavors(){
    	// Relies on cutHandshaking being assigned before addNeededFlavors runs, which both
    	// constructors do.
    	if(cutHandshaking==CutHandshaking.CUT_AGREE || cutHandshaking==CutHandshaking.CUT_REQUEST)
    		flavors.addAll(RES_IDS_CUT_FLAVORS);
    	else
    		flavors.addAll(RES_IDS_FLAVORS);
    }
    @Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors.toArray(new DataFlavor[flavors.size()]);
	}
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavors.contains(flavor);
	}

	public CutHandshaking getCutHandshaking() {
		return cutHandshaking;
	}

	public void setCutHandshaking(CutHandshaking cut) {
		this.cutHandshaking = cut;
	}
	
	public FileSelection getOriginal(){
		return original;
	}

	public Object getSourceId() {
		// Caches the inherited value, following a chain of originals if needed.
		if(sourceId==null && original!=null)
			sourceId = original.getSourceId();
		return sourceId;
	}

	public KFileList.FileListId getFileListId() {
		if(fileListId==null && original!=null)
			fileListId = original.getFileListId();
		return fileListId;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		return getTransferDataImpl(flavor);
	}
	private Object getTransferDataImpl(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Exact flavors are matched first; this one returns the selection itself.
		if(RES_TRANS_FLAVOR.equals(flavor)){
			return this;
		}
		if(DataFlavor.javaFileListFlavor.equals(flavor)){
			return Collections.unmodifiableList(data);
		}
		if(URI_LIST_FLAVOR.equals(flavor)){
			return convertToString(data);
		}
		if(RES_IDS_FLAVOR_SER.equals(flavor)){
			return getId();
		}
		// The cut marker carries no data; offering it is the signal, and the value is always TRUE.
		if(RES_TRANS_CUT_FLAVOR.equals(flavor)){
			return Boolean.TRUE;
		}
		if(RES_IDS_FLAVOR.equals(flavor)){
			return Collections.unmodifiableList(rows);
		}
		// Remaining advertised flavors are the other URI-list forms and the serialized String;
		// each wraps the same text, encoded with the flavor's charset parameter or the platform
		// default when it has none.
		if(flavors.contains(flavor)){
			String s = convertToString(data);
			Class<?> representationClass = flavor.getRepresentationClass();
			if(Reader.class.equals(representationClass))
				return new StringReader(s);
			if(CharBuffer.class.equals(representationClass))
				return CharBuffer.wrap(s);
			if(ByteBuffer.class.equals(representationClass)){
				String encoding = flavor.getParameter("charset");
				byte[] buf = encoding==null ? s.getBytes() : s.getBytes(encoding);
				return ByteBuffer.wrap(buf);
			}
			if(InputStream.class.equals(representationClass)){
				String encoding = flavor.getParameter("charset");
				byte[] buf = encoding==null ? s.getBytes() : s.getBytes(encoding);
				return new ByteArrayInputStream(buf);
			}
			// Reached by the serialized String flavor, whose representation class is String.
			return s;
		}
		// Reached for any flavor not in this selection's list.
		throw new UnsupportedFlavorException(flavor);
	}
	private String convertToString(List<File> data) {
		StringBuilder sb = new StringBuilder();
		for(File f : data){
			String s = f.toURI().toString();
			// "file:/..." -> "file:///..."
			final int index = s.indexOf(':');
			if(index != -1){
				String s1 = s.substring(0, index+1);
				String s2 = s.substring(index+1);
				while(! s2.startsWith("///")){
					s2 = "/"+s2;
				}
				s = s1 + s2;
			}
			// Each URI ends with CRLF, the line end text/uri-list uses.
			sb.append(s)
				.append("\r\n");
		}
		return sb.toString();
	}
	/**
	 * Equal when both carry the same Id, which holds for a selection and its serialized copy.
	 */
	public boolean eq(FileSelection other) {
		return id.equals(other.getId());
	}
	
	private static class Id implements Serializable{
    	/**
    	 * Counts up from Integer.MIN_VALUE, so the whole int range is used before values repeat.
    	 */
    	private static final AtomicInteger IDS = new AtomicInteger(Integer.MIN_VALUE);
    	private static final VMID vmid = new VMID();
    	
    	private int id = IDS.getAndIncrement();
    	/**
    	 * The static VMID is copied into an instance field because static fields are not
    	 * serialized; it keeps ids from different JVMs from comparing equal when their counters
    	 * match.
    	 */
    	private VMID cvmid = vmid;
    	
		@Override
		public int hashCode() {
			return id;
		}

		@Override
		public boolean equals(Object o) {
			if(o instanceof Id){
				Id other = (Id) o;
				return id==other.id && cvmid.equals(other.cvmid);
			}
			return false;
		}
    }

}
