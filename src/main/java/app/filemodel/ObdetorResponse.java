package app.filemodel;

/** Common parent of the policy server's replies and the web-connect gateway's replies. */
public abstract class ObdetorResponse {
}
