package renbedor.LiCore;

public class LiUser {

    // Set by the app when the user signed up through Facebook.
    public boolean UserIsRegisteredFacebook;
}
