package com.localytics.android;

/** Stand-in for Localytics' customer (not served): the profile tagged at log-in or sign-up. */
public class Customer {
    final String customerId;
    final String emailAddress;
    final String firstName;
    final String lastName;

    private Customer(Builder builder) {
        customerId = builder.customerId;
        emailAddress = builder.emailAddress;
        firstName = builder.firstName;
        lastName = builder.lastName;
    }

    public static class Builder {
        private String customerId;
        private String emailAddress;
        private String firstName;
        private String lastName;

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Customer build() {
            return new Customer(this);
        }
    }
}
