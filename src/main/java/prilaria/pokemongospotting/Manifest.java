package prilaria.pokemongospotting;

/**
 * Permissions for Google Cloud Messaging (GCM)
 */
public final class Manifest {
    /**
     * Scoped by the app's package name so no other app shares this permission.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "prilaria.pokemongospotting.permission.C2D_MESSAGE";
    }
}
