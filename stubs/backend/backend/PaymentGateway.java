// Stand-in for the app's backend server, used by tests and the start command: its payment gateway.
package backend;

/**
 * The card processor behind the stand-in backend. It declines every charge until a test's own
 * call turns approval on with setApproving(true); nothing in the server does. Orders paid by
 * card, PayPal or Google Pay are charged through here.
 */
public final class PaymentGateway {

    private boolean approving;

    public synchronized void setApproving(boolean approving) {
        this.approving = approving;
    }

    /** Charges amountCents to a card: true when the charge is approved, false when declined. */
    public synchronized boolean charge(int amountCents) {
        if (amountCents <= 0) throw new IllegalArgumentException("a charge must be a positive number of cents");
        return approving;
    }
}
