package io.branch.referral;

/** Stand-in for Branch's error (link server not reachable here): why a call failed. */
public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
