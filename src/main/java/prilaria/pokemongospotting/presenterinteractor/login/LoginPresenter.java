/*
 * Owns a LoginInteractor built with a back reference to this presenter, which the interactor uses
 * to read the length limits during validation. Both limits stay 0 until their setters run, so
 * until then any non-blank text passes the length checks.
 */
package prilaria.pokemongospotting.presenterinteractor.login;

public class LoginPresenter {

    //contains interactor
    LoginInteractor loginInteractor;
    int usernameLength;
    int passwordLength;

    public LoginPresenter() {
        this.loginInteractor = new LoginInteractor(this);
    }

    public void setUsernameLength(int length) {
        usernameLength = length;
    }

    public void setPasswordLength(int length) {
        passwordLength = length;
    }

    public int getUsernameLength() {
        return usernameLength;
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public String textValidator(String text, String field) {
        return loginInteractor.textValidator(text, field);
    }
}
