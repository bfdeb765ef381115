/*
 * Builds the body of a purchase request. The caller fills an InputModel and its nested Parameters,
 * InputData and UserExecute through setters. A serializer then writes the field names as JSON keys
 * exactly as spelled, so session_id and user_id keep their underscores. No getters exist, and any
 * field left unset stays null.
 */
package com.daltabex.earnmoney20.core.reward.model;

/**
 * A Purchase request as Gson writes it: request, session_id, function and parameters.
 */
public class InputModel {
    private String request;
    private String session_id;
    private String function;
    /**
     * Carries inputData and userExecute, which must each be built, set and then attached here to
     * reach the request.
     */
    private Parameters parameters;

    public void setRequest(String request) {
        this.request = request;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * The purchase details. Every value, amount and btcPrice included, is a String, so callers
     * format numbers before setting them.
     */
    public static class InputData {
        private String number;
        private String operatorSlug;
        private String country;
        private String valuePackage;
        private String amount;
        private String btcPrice;
        private String email;

        public void setNumber(String number) {
            this.number = number;
        }

        public void setOperatorSlug(String operatorSlug) {
            this.operatorSlug = operatorSlug;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setValuePackage(String valuePackage) {
            this.valuePackage = valuePackage;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setBtcPrice(String btcPrice) {
            this.btcPrice = btcPrice;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Holds the acting user's user_id inside parameters.
     */
    public static class UserExecute {
        private String user_id;

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }

    public static class Parameters {
        private InputData inputData;
        private UserExecute userExecute;

        public void setInputData(InputData inputData) {
            this.inputData = inputData;
        }

        public void setUserExecute(UserExecute userExecute) {
            this.userExecute = userExecute;
        }
    }
}
