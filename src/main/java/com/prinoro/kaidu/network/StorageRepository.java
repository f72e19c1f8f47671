/*
 * Keeps one process-wide Firebase database root and writes models beneath it. getInstance creates
 * the instance on its first call. It is synchronized, so concurrent first calls share one
 * instance.
 */
package com.prinoro.kaidu.network;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.IgnoreExtraProperties;
import com.prinoro.kaidu.models.IModel;
import com.prinoro.kaidu.models.User;

import org.simpleframework.xml.Root;

/**
 * Saves models to the Firebase Realtime Database, each under its storage path,
 * the owner's uid (when set) and its own id.
 */
@IgnoreExtraProperties
@Root(strict = false)
public class StorageRepository extends User {
    private static StorageRepository mInstance = null;

    private DatabaseReference mDatabase;

    private StorageRepository() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    public static synchronized StorageRepository getInstance() {
        if(mInstance == null) {
            mInstance = new StorageRepository();
        }
        return mInstance;
    }

    public void save(IModel model) {
        // Example: storage path flights, uid u1 and id f9 give flights/u1/f9, and with a null uid
        // the path is flights/f9.
        DatabaseReference ref = mDatabase.child(model.getStoragePath());
        String ownerId = model.getUid();
        if (ownerId != null) {
            ref = ref.child(ownerId);
        }
        // setValue replaces whatever was stored at that path with the model.
        ref.child(model.getId()).setValue(model);
    }
}
