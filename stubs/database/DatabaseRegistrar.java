// Stands in for the Firebase Realtime Database SDK's DatabaseRegistrar: gives FirebaseApp its DatabaseComponent.
package database;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

public final class DatabaseRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.of(new DatabaseComponent(), DatabaseComponent.class));
    }
}
