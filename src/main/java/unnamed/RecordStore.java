package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The phone's save store. Record 1 keeps the three slots' labels (place name, date, time), and
 * records 2 to 4 hold the games saved in slots 0 to 2.
 */
public final class RecordStore {
    private static final String STORE_NAME = "save";

    /**
     * Fills GameState.saveSlots from record 1. A slot that was never saved reads "无记录".
     */
    public static void readLabels() {
        for (int slot = 0; slot < 3; slot++) {
            GameState.saveSlots[slot][0] = "无记录";
            GameState.saveSlots[slot][1] = "";
            GameState.saveSlots[slot][2] = "";
        }
        byte[] data = readRecord(1);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int slot = 0; slot < 3; slot++) {
                for (int i = 0; i < 3; i++) {
                    GameState.saveSlots[slot][i] = in.readUTF();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns record id, or null when it does not exist yet.
     */
    public static byte[] readRecord(int id) {
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(STORE_NAME, true);
            if (id < store.getNextRecordID()) {
                return store.getRecord(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
        return null;
    }

    /**
     * Stores a saved game of slot 0..2 at record slot + 2, then the labels of all slots at record
     * 1. Nothing is written when data is null (the game could not be serialised).
     */
    public static void writeRecord(int slot, byte[] data) {
        if (data == null) {
            return;
        }
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(STORE_NAME, true);
            // Record ids start at 1 and are never reused, so the four records are made together.
            while (store.getNextRecordID() <= 4) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(slot + 2, data, 0, data.length);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    out.writeUTF(GameState.saveSlots[i][j]);
                }
            }
            byte[] labels = bytes.toByteArray();
            store.setRecord(1, labels, 0, labels.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void close(javax.microedition.rms.RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
