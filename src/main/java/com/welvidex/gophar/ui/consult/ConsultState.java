/*
 * Declares five callbacks: a percent for a file, a pharmacist card, an address, a message and
 * going offline.
 */
package com.welvidex.gophar.ui.consult;

import com.welvidex.datainterface.gophar.PharmacistCard;

public interface ConsultState {

    void onUpdatePercent(String file, int percent);

    void onShowPharmacist(PharmacistCard pharmacist);

    void onShowCounsultAddress(String address);

    void onMessage(String message);

    void onOffline();
}
