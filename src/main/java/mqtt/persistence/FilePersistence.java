package mqtt.persistence;

import org.eclipse.paho.client.mqttv3.internal.MqttPersistentData;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttPersistable;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An implementation of the {@link MqttClientPersistence} interface that uses a file
 * system directory to hold persistent data. Each message is stored in its
 * own file inside a directory for the client.
 */
public class FilePersistence implements MqttClientPersistence {


	/**
	 * A null clientDir means not open. checkOpen rejects every data call until open(clientId,
	 * serverURI) sets it, and close sets it back to null.
	 */
	private File clientDir = null; // Directory in which all of the persistent data is stored
	private org.eclipse.paho.client.mqttv3.internal.FileLock lock = null; // used to lock the clientDir while in use
	private File baseDir; // Directory which selected by user as storing root
	private static FilenameFilter messageFilter;



	/**
	 * Use the <code>FilePersistence</code> constructor to specify the
	 * base directory for the persistent store.
	 * <p>
	 * The base directory forms the top level in any store. Entries in the store
	 * are organized as follows:
	 * <ul>
	 * <li>
	 * Each client has its own sub-directory with a name that is derived
	 * from the client id and the server URI.</li>
	 * <li>
	 * Each message is held in a separate file named
	 * &lt;messageKey&gt;<code>.msg</code>. While a message is being rewritten,
	 * the previous file is kept as &lt;messageKey&gt;<code>.msg.bup</code>.</li>
	 * </ul>
	 * </p>
	 * <pre>
   	 * |
   	 * |-- &lt;clientId&gt;-&lt;serverURI&gt;
   	 * |
     * |-- &lt;messageKey&gt;.msg
     * |-- &lt;messageKey&gt;.msg.bup
	 * </pre>
	 *
	 * @param directory the directory to use as the base for persistence

	 */
	public FilePersistence(String directory) {
		baseDir = new File(directory);
	}

	/*
	 *  If this persistence implementation has not been opened,
	 *  throw a persistence exception.
	 */
	private void checkOpen() throws MqttPersistenceException {
		if (clientDir == null) {
			throw new MqttPersistenceException();
		}
	}

	/**
	 * Created lazily and shared by all instances. It matches names ending ".msg", so ".msg.bup"
	 * backups are never listed as messages.
	 */
	private static FilenameFilter getMessageFilter() {
		if (messageFilter == null) {
			messageFilter = new ExtensionFilenameFilter(".msg");
		}
		return messageFilter;
	}

	/**
	 * listFiles returns null when the directory is missing or unreadable; that case is turned into
	 * a MqttPersistenceException.
	 */
	private File[] listMessageFiles() throws MqttPersistenceException {
		checkOpen();
		File[] files = clientDir.listFiles(getMessageFilter());
		if (files == null) {
			throw new MqttPersistenceException();
		}
		return files;
	}

	/*
	 * Opens the store in a client directory named after the client id
	 * and the server URI.
	 */
	@Override
	public void open(String clientId, String serverURI) throws MqttPersistenceException {
		String tmp;

		/*
		 * Check that the base directory exists (creating it if needed), is
		 * actually a directory and is writable.
		 */
		if ( baseDir.exists() && baseDir.isDirectory() == false) {
			throw new MqttPersistenceException();
		} else if ( baseDir.exists() == false && baseDir.mkdirs() == false) {
			throw new MqttPersistenceException();
		} else if ( baseDir.canWrite() == false ) {
			throw new MqttPersistenceException();
		}

		StringBuffer keyBuffer = new StringBuffer();
		for (int i = 0; i < clientId.length(); i++) {
			char c = clientId.charAt(i);
			if (isKeyChar(c)) {
				keyBuffer.append(c);
			}
		}
		keyBuffer.append("-");
		for (int i = 0; i < serverURI.length(); i++) {
			char c = serverURI.charAt(i);
			if (isKeyChar(c)) {
				keyBuffer.append(c);
			}
		}
		tmp = keyBuffer.toString();

		// clientDir is set only while null, so opening an already open instance keeps the first
		// directory and ignores the new ids.
		synchronized (this) {
			/*
			 * Initialize clientDir, if it has not already been done.
			 */
			if (clientDir == null) {
				String dirName = tmp;

				clientDir = new File(baseDir, dirName);

				if (clientDir.exists() == false) {
					/*
					 * The clientDir directory does not exist. Create it now
					 */
					clientDir.mkdir();
				}

			}

			// Any exception while creating the lock is swallowed, leaving lock null so close skips
			// the release. Backups are restored after this step, in the same synchronized block.
			try {
				lock = new org.eclipse.paho.client.mqttv3.internal.FileLock(clientDir, ".lck");
			} catch(Exception ioe) {
			}

			/*
			 * Restore any backup files (i.e. files ending .bup) left by an
			 * interrupted write.
			 */
			restoreBackups(clientDir);

		}

	}

	@Override
	public void clear() throws MqttPersistenceException {
		checkOpen();

		// Only ".msg" files are deleted; the directory delete that follows succeeds only if
		// nothing else is left in it.
		File[] files = listMessageFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}

		// Try to delete the client directory.
		clientDir.delete();
	}

	@Override
	public void close() throws MqttPersistenceException {
		synchronized (this) {
			// The lock is released first, and the directory is removed only when no message files
			// remain. A second close throws MqttPersistenceException from listMessageFiles because clientDir is already
			// null.
			if (lock != null) {
				lock.release();
			}

			// Try to delete client directory if empty, ignoring any
			// failure
			File[] files = listMessageFiles();
			if (files.length == 0) {
				// If there is nothing in the client directory then
				// it can be deleted
				clientDir.delete();
			}
			clientDir = null;
		}
	}

	@Override
	public void remove(String key) throws MqttPersistenceException {
		checkOpen();

		// Delete the message file of the key, if there is one.
		File file = new File(clientDir, key + ".msg");
		if (file.exists()) {
			file.delete();
		}
	}

	/*
	 * Reads the message stored under the key.
	 */
	@Override
	public MqttPersistable get(String key) throws MqttPersistenceException {
		checkOpen();
		File file = new File(clientDir,key + ".msg");
		// The stream is closed on every path, also when a read fails.
		try (FileInputStream fis = new FileInputStream(file)) {
			int readCount;

			readCount=0;
			// available() is taken as the whole file length; the loop repeats until all len bytes
			// are read.
			int len = fis.available();
			byte[] data = new byte[len];
			while (readCount < len) {
				readCount += fis.read(data, readCount,len-readCount);
			}
			fis.close();
			// All bytes read are passed as one block starting at 0; the later arguments are null
			// and zeros.
			return new MqttPersistentData(key, data, 0, data.length, null, 0, 0);
		} catch (IOException ioe) {
			throw new MqttPersistenceException(ioe);
		}
	}

	/*
	 * Writes the message under the key and forces it to disk.
	 */
	@Override
	public void put(String key, MqttPersistable persistable)
			throws MqttPersistenceException {
		checkOpen();

		File file = new File(clientDir, key + ".msg");
		/*
		 * To make the put more robust, an existing file is first moved to a
		 * backup with the extension .bup, then the new data is written and
		 * the backup is deleted.
		 */
		File backupFile = new File(clientDir, key + ".msg" + ".bup");
		// An existing file is moved to ".msg.bup". If the rename fails, a stale backup is deleted
		// and the rename is tried once more.
		if (file.exists()) {
			if (file.renameTo(backupFile) == false) {
				backupFile.delete();
				file.renameTo(backupFile);
			}
		}
		// The stream is closed on every path, before the backup below is reinstated.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// Two byte ranges are written back to back; the second only when d() is non-null.
			fos.write(persistable.getHeaderBytes(),persistable.getHeaderOffset(),persistable.getHeaderLength());
			if(persistable.getPayloadBytes()!=null) {
				fos.write(persistable.getPayloadBytes(),persistable.getPayloadOffset(),persistable.getPayloadLength());
			}
			// The data is forced to the device before the backup is deleted, so the old copy goes
			// only after the new one is on disk.
			fos.getFD().sync();
			fos.close();
			// cleanup backup file
			if (backupFile.exists()) {
				backupFile.delete();
			}
		} catch (IOException ioe) {
			throw new MqttPersistenceException(ioe);
		} finally {
			/*
			 * if we fail part way through writing a record, reinstate the
			 * backup
			 */
			if (backupFile.exists()) {
				if (backupFile.renameTo(file) == false) {
					file.delete();
					backupFile.renameTo(file);
				}
			}
		}

	}

	/*
	 * Returns the keys of all stored messages.
	 */
	@Override
	public Enumeration keys() throws MqttPersistenceException {
		checkOpen();

		File[] files = listMessageFiles();
		Vector filenames = new Vector(files.length);
		for (int i = 0; i < files.length; i++) {
			String filename = files[i].getName();
			// Drops the 4-character ".msg" suffix: "42.msg" becomes the key "42".
			filenames.addElement(filename.substring(0, filename.length()-4));
		}
		return filenames.elements();
	}

	/*
	 * Valid characters for the client key are Java identifier characters
	 * and '-'.
	 */
	private boolean isKeyChar(char c) {
		// Letters, digits, '_', '$' and '-' are kept; characters such as '/', ':' and '.' are
		// dropped.
		return Character.isJavaIdentifierPart(c) || c=='-';
	}

	private void restoreBackups(File file) throws MqttPersistenceException {
		File[] files = file.listFiles(new ExtensionFileFilter(".bup"));
		if (files == null) {
			throw new MqttPersistenceException();
		}
		for (int i = 0; i < files.length; i++) {
			File backupFile = files[i];
			String filename = backupFile.getName();
			// Drops the 4-character ".bup" suffix: "42.msg.bup" becomes "42.msg". This runs at
			// open, so a write cut off by a crash gets the previous content back.
			File msgFile = new File(file, filename.substring(0,filename.length()-4));
			if (backupFile.renameTo(msgFile) == false) {
				msgFile.delete();
				backupFile.renameTo(msgFile);
			}
		}
	}

	/*
	 * Whether a message is stored under the key.
	 */
	@Override
	public boolean containsKey(String key) throws MqttPersistenceException {
		checkOpen();
		File f = new File(clientDir,key + ".msg");
		return f.exists();
	}

}
