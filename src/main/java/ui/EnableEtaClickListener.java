package ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

/**
 * The journey dialog's "ETA" check box: ticking it gives the journey an ETA (the one shown, or an
 * hour from now) and opens the adjust panel; unticking it clears the ETA and closes the panel.
 */
public class EnableEtaClickListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public EnableEtaClickListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.enableEtaCheck.isChecked()) {
            Long eta = (Long) owner.etaText.getTag();
            if (eta == null) {
                eta = owner.timeHelper.now() + 3600000L;
            }
            owner.datetimeAdjustLayout.setVisibility(View.VISIBLE);
            owner.renderEta(eta);
        } else {
            owner.datetimeAdjustLayout.setVisibility(View.GONE);
            owner.renderEta(null);
        }
        owner.renderSmsFields();
    }
}
