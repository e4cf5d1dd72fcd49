/*
 * Each create method streams source bytes into one archive format. Each extract method reads one
 * format and returns a LinkedHashMap whose order is the order in which entries were written or
 * reported. The zip and 7z pairs walk folders with a recursive private helper that builds entry
 * names as parent path, slash, child name, and both send every entry name through resolverEntrada
 * before writing it. The password zip, gzip and rar paths hand the work to zip4j, the JDK GZIP
 * streams and junrar. The class has no fields, so one instance can serve any number of calls.
 */
package com.alnora.etl.server.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.io.IOUtils;

import com.github.junrar.Junrar;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Compresses and extracts the archives the runners handle (zip, zip with password, gzip, 7z, rar).
 * A source that is a folder is archived with its whole tree under the folder's name. The extrair
 * methods write the entries into the destination folder and return each one written, with "FILE"
 * or "FOLDER".
 */
public class JiangETLZipper {

	public JiangETLZipper() {
	}

	/**
	 * Delegates with UTF-8 as the encoding for entry names.
	 */
	public void criarZip(File fileZip, File fileSource) throws Exception {
		criarZip(fileZip, fileSource, StandardCharsets.UTF_8.name());
	}

	public void criarZip(File fileZip, File fileSource, String strEncoding) throws Exception {
		// A null or empty encoding falls back to UTF-8. An unknown name makes Charset.forName
		// throw before the FileOutputStream is opened, so no output file is created in that case.
		Charset charset = (strEncoding == null || strEncoding.equals("")) ? StandardCharsets.UTF_8 : Charset.forName(strEncoding);
		try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fileZip)), charset)) {
			// The top entry takes the source's own name, so extracting recreates the folder or
			// file under that name rather than spilling its children straight into the
			// destination.
			adicionarZip(zos, fileSource, fileSource.getName());
		}
	}

	/**
	 * Entry names grow by one segment per level. For example, folder data holding a.txt gives the
	 * entries 'data/' and then 'data/a.txt'.
	 */
	private void adicionarZip(ZipOutputStream zos, File file, String strEntryName) throws Exception {
		if (file.isDirectory()) {
			// A folder becomes an empty entry whose name ends in a slash; ZipEntry.isDirectory
			// reports that as a folder on extraction, which is how empty folders survive.
			zos.putNextEntry(new ZipEntry(strEntryName + "/"));
			zos.closeEntry();
			File[] files = file.listFiles();
			// listFiles returns null when a folder cannot be read, so such a folder is kept as an
			// empty entry instead of failing the whole archive.
			if (files != null) {
				for (File f : files) {
					adicionarZip(zos, f, strEntryName + "/" + f.getName());
				}
			}
		} else {
			ZipEntry entry = new ZipEntry(strEntryName);
			// Copies the file's last-modified time onto the entry.
			entry.setTime(file.lastModified());
			zos.putNextEntry(entry);
			try (InputStream is = new FileInputStream(file)) {
				IOUtils.copy(is, zos);
			}
			zos.closeEntry();
		}
	}

	/**
	 * Every entry is written AES-encrypted with a 256-bit key. strPassword must be non-null here
	 * because toCharArray is called on it directly.
	 */
	public void criaZipWithPassword(File fileZip, File fileSource, String strPassword) throws Exception {
		// The archive is written anew: an earlier plain archive of the same name is replaced.
		if (fileZip.exists()) {
			fileZip.delete();
		}
		ZipParameters zipParameters = new ZipParameters();
		zipParameters.setEncryptFiles(true);
		zipParameters.setEncryptionMethod(EncryptionMethod.AES);
		zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
		try (ZipFile zipFile = new ZipFile(fileZip, strPassword.toCharArray())) {
			// A folder goes through zip4j's addFolder with its whole tree, and a single file goes
			// through addFile.
			if (fileSource.isDirectory()) {
				zipFile.addFolder(fileSource, zipParameters);
			} else {
				zipFile.addFile(fileSource, zipParameters);
			}
		}
	}

	/**
	 * gzip holds a single stream, so fileSource has to be a file. The input opens first, so a
	 * folder or missing source throws FileNotFoundException before fileGZip is created.
	 */
	public void criarGZIP(File fileGZip, File fileSource) throws Exception {
		try (InputStream is = new BufferedInputStream(new FileInputStream(fileSource));
				OutputStream os = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(fileGZip)))) {
			IOUtils.copy(is, os);
		}
	}

	public void criar7z(File file7z, File fileSource) throws Exception {
		try (SevenZOutputFile sevenZOutput = new SevenZOutputFile(file7z)) {
			adicionar7z(sevenZOutput, fileSource, fileSource.getName());
		}
	}

	private void adicionar7z(SevenZOutputFile sevenZOutput, File file, String strEntryName) throws Exception {
		// The entry is created and put before the folder test, so folders and files alike get an
		// entry under their relative path. A folder's entry is closed at once with no content.
		SevenZArchiveEntry entry = sevenZOutput.createArchiveEntry(file, strEntryName);
		sevenZOutput.putArchiveEntry(entry);
		if (file.isDirectory()) {
			sevenZOutput.closeArchiveEntry();
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					adicionar7z(sevenZOutput, f, strEntryName + "/" + f.getName());
				}
			}
		} else {
			try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
				// Copies in 8192-byte chunks until read reports end of file with -1.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) > 0) {
					sevenZOutput.write(buffer, 0, len);
				}
			}
			sevenZOutput.closeArchiveEntry();
		}
	}

	public LinkedHashMap<File, String> extrairZip(File fileZip, File dirDestiny) throws Exception {
		// Insertion order follows the archive's entry order.
		LinkedHashMap<File, String> mapFiles = new LinkedHashMap<File, String>();
		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(fileZip)))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Each entry name passes through resolverEntrada first, so an entry that reaches
				// outside dirDestiny stops the extraction with an IOException. Entries written
				// before it stay on disk.
				File fileEntry = resolverEntrada(dirDestiny, entry.getName());
				if (entry.isDirectory()) {
					fileEntry.mkdirs();
					mapFiles.put(fileEntry, "FOLDER");
				} else {
					// Parent folders are created here because an archive may list a file before
					// its folder entry, or without one at all.
					fileEntry.getParentFile().mkdirs();
					try (OutputStream os = new BufferedOutputStream(new FileOutputStream(fileEntry))) {
						// ZipInputStream reads only to the end of the current entry, so the copy
						// stops there and the next getNextEntry starts at the following entry.
						IOUtils.copy(zis, os);
					}
					mapFiles.put(fileEntry, "FILE");
				}
				zis.closeEntry();
			}
		}
		return mapFiles;
	}

	public LinkedHashMap<File, String> extrairZipWithPassword(File fileZip, File dirDestiny, String strPassword) throws Exception {
		LinkedHashMap<File, String> mapFiles = new LinkedHashMap<File, String>();
		// A null password is passed on as null instead of failing on toCharArray.
		try (ZipFile zipFile = new ZipFile(fileZip, strPassword == null ? null : strPassword.toCharArray())) {
			// Everything is extracted first, and the map is then built from the headers. It
			// therefore lists entries by their stored names under dirDestiny rather than by what
			// was checked on disk.
			zipFile.extractAll(dirDestiny.getAbsolutePath());
			for (FileHeader fileHeader : zipFile.getFileHeaders()) {
				mapFiles.put(new File(dirDestiny, fileHeader.getFileName()), fileHeader.isDirectory() ? "FOLDER" : "FILE");
			}
		}
		return mapFiles;
	}

	public LinkedHashMap<File, String> extrairGZIP(File fileGZip, File dirDestiny) throws Exception {
		LinkedHashMap<File, String> mapFiles = new LinkedHashMap<File, String>();
		String strName = fileGZip.getName();
		// The suffix test ignores case and cuts exactly three characters, so 'report.CSV.GZ' gives
		// 'report.CSV'. A name without .gz is used unchanged.
		if (strName.toLowerCase().endsWith(".gz")) {
			strName = strName.substring(0, strName.length() - 3);
		}
		File fileEntry = new File(dirDestiny, strName);
		// The input opens before the output, so a missing or unreadable archive fails before an
		// output file is created.
		try (InputStream is = new GZIPInputStream(new BufferedInputStream(new FileInputStream(fileGZip)));
				OutputStream os = new BufferedOutputStream(new FileOutputStream(fileEntry))) {
			IOUtils.copy(is, os);
		}
		mapFiles.put(fileEntry, "FILE");
		return mapFiles;
	}

	public LinkedHashMap<File, String> extrair7z(File file7z, File dirDestiny) throws Exception {
		LinkedHashMap<File, String> mapFiles = new LinkedHashMap<File, String>();
		// SevenZFile hands out entries in archive order, and its read returns bytes of the current
		// entry only, so the copy loop below ends at each entry's end.
		try (SevenZFile sevenZFile = SevenZFile.builder().setFile(file7z).get()) {
			SevenZArchiveEntry entry;
			while ((entry = sevenZFile.getNextEntry()) != null) {
				File fileEntry = resolverEntrada(dirDestiny, entry.getName());
				if (entry.isDirectory()) {
					fileEntry.mkdirs();
					mapFiles.put(fileEntry, "FOLDER");
				} else {
					fileEntry.getParentFile().mkdirs();
					try (OutputStream os = new BufferedOutputStream(new FileOutputStream(fileEntry))) {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = sevenZFile.read(buffer)) > 0) {
							os.write(buffer, 0, len);
						}
					}
					mapFiles.put(fileEntry, "FILE");
				}
			}
		}
		return mapFiles;
	}

	/**
	 * Resolves strName against dirDestiny and compares the absolute, normalized paths. An entry
	 * '../x' under /out normalizes to /x, which does not start with /out, so it is refused.
	 * Path.startsWith compares whole name elements, so /outside does not count as lying under
	 * /out.
	 */
	private File resolverEntrada(File dirDestiny, String strName) throws IOException {
		File fileEntry = new File(dirDestiny, strName);
		if (!fileEntry.toPath().toAbsolutePath().normalize().startsWith(dirDestiny.toPath().toAbsolutePath().normalize())) {
			throw new IOException("Entry is outside of the destination folder: " + strName);
		}
		return fileEntry;
	}

	public LinkedHashMap<File, String> extrairRAR(File fileRar, File dirDestiny) throws Exception {
		LinkedHashMap<File, String> mapFiles = new LinkedHashMap<File, String>();
		// Junrar writes the entries and returns the files it made, and each one is typed by what
		// is now on disk.
		List<File> lstFiles = Junrar.extract(fileRar, dirDestiny);
		for (File fileEntry : lstFiles) {
			mapFiles.put(fileEntry, fileEntry.isDirectory() ? "FOLDER" : "FILE");
		}
		return mapFiles;
	}
}
