package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Each setting is one record holding a single writeUTF string "key=value".
 */
public class SettingsStore {
    /** RMS record store handle */
    public RecordStore store;
    /** output stream for data */
    public ByteArrayOutputStream buffer;
    /** wraps buffer for typed writes */
    public DataOutputStream bufferOut;
    /** stream over current record bytes */
    public ByteArrayInputStream recordIn;
    /** wraps recordIn for typed reads */
    public DataInputStream dataIn;

    /**
     * Opens or creates a record store.
     * @param name store name
     * @param createIfNecessary create if missing
     * @throws RecordStoreException on failure
     */
    public SettingsStore(String name, boolean createIfNecessary) throws RecordStoreException {
        this.buffer = new ByteArrayOutputStream();
        this.bufferOut = new DataOutputStream(this.buffer);
        this.store = RecordStore.openRecordStore(name, createIfNecessary);
    }

    /**
     * Puts or updates a "key=value" UTF record in this store.
     * @param key setting identifier
     * @param value setting value string
     * @throws IOException on stream errors
     * @throws RecordStoreException on store errors
     */
    public void putSetting(String key, String value) throws IOException, RecordStoreException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dw = new DataOutputStream(bout);

        dw.writeUTF(key + "=" + value);
        // Records match by the prefix key + "=". Only the first match is replaced.
        RecordEnumeration enumer =
                this.store.enumerateRecords(null, null, true);
        boolean found = false;
        int recordId = 0;

        while (enumer.hasNextElement()) {
            int nextId = enumer.nextRecordId();
            byte[] rec =
                    this.store.getRecord(nextId);
            this.recordIn = new ByteArrayInputStream(rec);
            this.dataIn  = new DataInputStream(this.recordIn);

            String entry = this.dataIn.readUTF();
            if (entry.startsWith(key + "=")) {
                found    = true;
                recordId = nextId;
                break;
            }

        }
        enumer.destroy();
        if (found) {
            // The old record is deleted and the new one appended, so the setting gets a new record
            // ID.
            this.store.deleteRecord(recordId);
        }
        this.store.addRecord(bout.toByteArray(), 0, bout.size());
    }
    /**
     * Removes any record where key matches.
     * @param key setting identifier
     * @throws IOException on stream errors
     * @throws RecordStoreException on store errors
     */
    public void removeSetting(String key) throws IOException, RecordStoreException {
        RecordEnumeration enumer =
                this.store.enumerateRecords(null, null, false);
        // Deletes every matching record. The enumeration is created with keepUpdated false, so it
        // walks the record IDs as they stood before the loop; only the record at hand is deleted.
        while (enumer.hasNextElement()) {
            int nextId = enumer.nextRecordId();
            byte[] rec =
                    this.store.getRecord(nextId);

            this.recordIn = new ByteArrayInputStream(rec);
            this.dataIn  = new DataInputStream(this.recordIn);

            String entry = this.dataIn.readUTF();
            if (entry.startsWith(key + "=")) {
                this.store.deleteRecord(nextId);
            }

        }
        enumer.destroy();
    }

    /**
     * Retrieves the value portion of "key=value".
     * @param key setting identifier
     * @return value string, or "" if not found
     * @throws IOException on stream errors
     * @throws RecordStoreNotOpenException on bad store state
     * @throws InvalidRecordIDException on bad ID
     * @throws RecordStoreException on store errors
     */
    public String getSetting(String key) throws IOException, RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        RecordEnumeration enumer = this.store.enumerateRecords(null, null, true);
        while (enumer.hasNextElement()) {
            byte[] rec =
                    enumer.nextRecord();
            this.recordIn = new ByteArrayInputStream(rec);
            this.dataIn  = new DataInputStream(this.recordIn);

            String entry = this.dataIn.readUTF();
            // Returns the text after "key=": for key "sound", the record "sound=on" gives "on". A
            // missing key and an empty value both give "".
            if (entry.startsWith(key + "=")) {
                enumer.destroy();
                return entry.substring(key.length()+1);
            }

        }
        enumer.destroy();
        return "";
    }
    /**
     * Closes the underlying RecordStore.
     * @throws RecordStoreException on close error
     */
    public void close() throws RecordStoreException {
        this.store.closeRecordStore();
    }
}
