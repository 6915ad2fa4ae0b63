/*
 * Checks LoginPresenter.textValidator with both lengths set to 7, as LoginActivity sets them. A
 * blank field is reported first, then email format, then length, and an empty string means the
 * field passes.
 */
package prilaria.pokemongospotting;

import org.junit.Test;

import prilaria.pokemongospotting.presenterinteractor.login.LoginPresenter;

import static org.junit.Assert.assertEquals;

public class LoginInteractorTest {

    @Test
    public void fieldRulesApplyInOrder() {
        LoginPresenter presenter = new LoginPresenter();
        presenter.setUsernameLength(7);
        presenter.setPasswordLength(7);
        assertEquals("Email must not be blank", presenter.textValidator("", "Email"));
        assertEquals("Password must not be blank", presenter.textValidator("", "Password"));
        assertEquals("Email is not formatted properly", presenter.textValidator("ash@example", "Email"));
        assertEquals("Email is not formatted properly", presenter.textValidator("ash example.com", "Email"));
        assertEquals("Email is not formatted properly", presenter.textValidator("a@b", "Email"));
        assertEquals("Email must have length of 7", presenter.textValidator("a@b.io", "Email"));
        // Seven characters pass, as does "pika123" below, while the six-character "pika12" fails.
        assertEquals("", presenter.textValidator("ab@c.io", "Email"));
        assertEquals("Password must have length of 7", presenter.textValidator("pika12", "Password"));
        assertEquals("", presenter.textValidator("pika123", "Password"));
    }
}
