/*
 * Declares file acceptance checks by size, MIME types and optional content inspection, plus a
 * matching Swing file-chooser filter.
 */
package so.swing.filelist;

import java.io.InputStream;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public interface KFileFilter {
	public boolean isFileSizeAccepted(long size);
	public boolean canSupportContentCheck();
	public boolean isContentSupported(InputStream inStream);
	public boolean isMimeTypeAccepted(List<String> mimeTypes);
	public FileFilter getFileChooserFilter();

}
