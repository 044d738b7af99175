/*
 * Stand-in for an ad network's banner view. No ad network is rebuilt or reached: loadAd() only
 * shows a plain placeholder in the banner's place.
 */
package ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdBanner extends TextView {

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd() {
		setText("Ad");
		setVisibility(VISIBLE);
	}
}
