package prilaria.pokemongospotting.presenterinteractor.login;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks login field text. Minimum lengths come from the presenter, so set them there before
 * validating.
 */
public class LoginInteractor {

    LoginPresenter loginPresenter;
    /* Email Validator */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public LoginInteractor(LoginPresenter loginPresenter){
        this.loginPresenter = loginPresenter;
    }

    /**
     * Validates the text entered for a login field
     * @param text text to check
     * @param field name of the field ("Email" or "Password")
     * @return an error message, or an empty string if the text is valid
     */
    public String textValidator(String text, String field) {
        String error = "";
        // The blank check runs first for any field, so an empty Email reports "blank", not a
        // format error.
        if (Objects.equals(text, "")) {
            error = field + " must not be blank";
        } else if (field.equals("Email")) {
            // Format is checked before length, so a short malformed email gets only the format
            // message.
            if (!validate(text)) {
                error = field + " is not formatted properly";
                return error;
            }
            if (text.length() < loginPresenter.getUsernameLength()) {
                error = field + " must have length of " + 7;
                return error;
            }
        } else if (field.equals("Password")) {
            if (text.length() < loginPresenter.getPasswordLength()) {
                error = field + " must have length of " + 7;
                return error;
            }
        }
        // Stays empty when every check passes, or when the field is neither "Email" nor
        // "Password".
        return error;
    }

    /**
     * Verifies whether the provided String is equal to the email address regex
     * @param emailStr representing the email address in String form
     * @return true if emailStr is in form of an email address
     */
    public static boolean validate(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        // Without MULTILINE, the ^ and $ anchors make find() match the whole string, apart from a
        // trailing line terminator.
        return matcher.find();
    }
}
