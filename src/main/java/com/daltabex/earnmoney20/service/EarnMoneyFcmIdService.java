/*
 * Declares an empty Firebase instance-ID service subclass that adds no behaviour.
 */
package com.daltabex.earnmoney20.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class EarnMoneyFcmIdService extends FirebaseInstanceIdService {
}
