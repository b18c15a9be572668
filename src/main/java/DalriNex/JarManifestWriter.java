/*
 * A zip archiver for JAR files. compress makes sure META-INF/ and META-INF/MANIFEST.MF entries
 * exist at the front, filled from the manifest property. writeEntry writes the directory entry
 * itself, and writes a minimal default manifest when the manifest entry has no content. scan loads
 * the archive's manifest into the property, and extractEntry writes that property text in place of
 * the stored manifest.
 */
package DalriNex;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JarManifestWriter extends ZipArchiver {

	private byte[] header;
	private String manifest = "";

	/**
	 * These four bytes become the extra field of the META-INF/ directory entry.
	 */
	private void initHeader() {
		header = new byte[4];
		header[0] = (byte)0xfe;
		header[1] = (byte)0xca;
		header[2] = (byte)0x00;
		header[3] = (byte)0x00;
	}

	/**
	 * Used only when the manifest entry has empty content at compress time.
	 */
	private byte[] manifestBytes() {
		return Encoding.toBytes("Manifest-Version: 1.0\n\n");
	}

	public JarManifestWriter(Object owner, Object fileQueue) {
		super(owner, fileQueue);
		initHeader();
		setEncoding("UTF-8");
		if(owner instanceof ArchiveListener) {
			listener = (ArchiveListener)owner;
		}
	}

	public String getManifest() {
		return manifest;
	}

	/**
	 * Rejected with error 125 while state is 2; otherwise the text is normalized before it is
	 * stored.
	 */
	public void setManifest(String manifest) throws ExtensionException {
		if(state == 2) {
			raiseError(125, "Component is busy.");
		}
		this.manifest = normalizeText(manifest);
	}

	protected void addEmptyEntry() {
		entries.add(new ZipFileEntry());
	}

	public void compress() throws ExtensionException {
		if(isBusy()) {
			raiseError(125, "Component is busy.");
		}
		// Matches names case-insensitively, with or without a leading slash, and stops once both
		// entries are found.
		int metaInfindex = -1, maniindex = -1;
		for(int x = 0; x < entries.size() && (metaInfindex == -1 || maniindex == -1); x++) {
			String cn = ((ZipFileEntry)entries.elementAt(x)).getName();
			if(cn.toUpperCase().equals("META-INF/")) {
				metaInfindex = x;
			} else if(cn.toUpperCase().equals("/META-INF/")) {
				metaInfindex = x;
			} else if((cn.toUpperCase().equals("META-INF/MANIFEST.MF") || cn.toUpperCase().equals("/META-INF/MANIFEST.MF"))) {
				maniindex = x;
			}
		}

		// A missing manifest gets a new entry at index 0 that holds the manifest text.
		if(maniindex == -1) {
			entries.add(0, new ZipFileEntry());
			((ZipFileEntry)entries.elementAt(0)).setName("META-INF/MANIFEST.MF");
			((ZipFileEntry)entries.elementAt(0)).setContent(manifest);
			((ZipFileEntry)entries.elementAt(0)).setAttributes(32);
			((ZipFileEntry)entries.elementAt(0)).setSourcePath("");
			maniindex = 0;
		}

		// The directory entry is inserted ahead of everything, which shifts the manifest up by
		// one; for example, a manifest at index 3 moves to 4.
		if(metaInfindex == -1) {
			entries.add(0, new ZipFileEntry());
			((ZipFileEntry)entries.elementAt(0)).setName("META-INF/");
			((ZipFileEntry)entries.elementAt(0)).setContent("");
			((ZipFileEntry)entries.elementAt(0)).setAttributes(16);
			((ZipFileEntry)entries.elementAt(0)).setSourcePath("");
			maniindex++;
		}

		// A non-empty manifest property overrides whatever content the entry already had.
		if(!manifest.equals("")) {
			((ZipFileEntry)entries.elementAt(maniindex)).setContent(manifest);
		}

		// needManifestEntry is true only if the manifest entry is still empty, in which case
		// writeEntry writes the default manifest.
		needDirEntry = true;
		needManifestEntry = ((ZipFileEntry)entries.elementAt(maniindex)).getContent().equals("");

		super.compress();
	}

	public void scan() throws ExtensionException {
		super.scan();
		manifest = "";
		for(int x = 0; x < entries.size(); x++) {
			String cn = ((ZipFileEntry)entries.elementAt(x)).getName();
			if(cn.toUpperCase().equals("META-INF/MANIFEST.MF") || cn.toUpperCase().equals("/META-INF/MANIFEST.MF")) {
				manifest = ((ZipFileEntry)entries.elementAt(x)).getContent();
				return;
			}
		}
	}

	/**
	 * Set by compress and cleared the first time writeEntry handles the matching entry, so each
	 * special entry is written once per compress.
	 */
	private boolean needDirEntry = false;
	private boolean needManifestEntry = false;

	protected void writeEntry(int idx, ZipOutputStream to) throws IOException, ExtensionException {

		String wholeName = ((ZipFileEntry)entries.elementAt(idx)).getName();
		String cn = wholeName.toUpperCase();

		// Only an exact upper-case "META-INF/" name matches. The entry is written with no data,
		// the header as its extra field, and the current time.
		if(needDirEntry && cn.equals("META-INF/")) {

			fireBeginFile(idx, new boolean[]{false});
			needDirEntry = false;

			ZipEntry tempor = new ZipEntry("META-INF/");
			tempor.setExtra(header);
			tempor.setMethod(ZipEntry.DEFLATED);
			tempor.setTime(System.currentTimeMillis());
			to.putNextEntry(tempor);
			to.closeEntry();
			fireEndFile(idx);

		} else if(needManifestEntry && cn.equals("META-INF/MANIFEST.MF")) {

			// The manifest is written as a deflated entry holding only the default text.
			fireBeginFile(idx, new boolean[]{false});
			needManifestEntry = false;

			ZipEntry tempor = new ZipEntry("META-INF/MANIFEST.MF");
			tempor.setMethod(ZipEntry.DEFLATED);
			tempor.setTime(System.currentTimeMillis());
			to.putNextEntry(tempor);
			byte[] manBytes = manifestBytes();
			to.write(manBytes, 0, manBytes.length);
			to.closeEntry();
			fireEndFile(idx);

		} else super.writeEntry(idx, to);
	}

	protected void extractEntry(int idx) throws ExtensionException {
		String cn = ((ZipFileEntry)entries.elementAt(idx)).getName().toUpperCase();

		// This path is taken only for a manifest entry, when the property is set and raw
		// extraction is off; otherwise the base class extracts the stored bytes.
		if((cn.equals("META-INF/MANIFEST.MF") || cn.equals("/META-INF/MANIFEST.MF")) && !manifest.equals("") && !rawExtraction) {
			try {
				writeExtracted(manifest, manifest, this.archive.getEntryPath(idx), this.archive.getEntry(idx).getModTime(), idx);
			} catch(IOException ex) {
				handleIOError(ex);
			}
		} else super.extractEntry(idx);
	}

	/**
	 * After the base reset, the manifest is cleared and UTF-8 is restored.
	 */
	public void reset() throws ExtensionException {
		super.reset();
		setManifest("");
		setEncoding("UTF-8");
	}
}
