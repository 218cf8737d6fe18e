// Stands in for the Firebase Realtime Database SDK's ValueEventListener and ChildEventListener.
package database;

public interface DatabaseListener {
    void onData(DataSnapshot snapshot);

    void onCancelled(DatabaseFailure failure);
}
