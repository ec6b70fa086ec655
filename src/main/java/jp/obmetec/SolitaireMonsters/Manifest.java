/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.obmetec.SolitaireMonsters;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "jp.obmetec.SolitaireMonsters.permission.C2D_MESSAGE";
    }
}
