package xyz.zenvidex.shbwidget;

/**
 * View ids looked up by the Java screens, each the same as its R.id.
 */
public final class Ids {

    private Ids() {
    }

    public static final class ViewIds {

        private ViewIds() {
        }

        public static final int adView = R.id.adView;
        public static final int btnConfirm = R.id.btnConfirm;
        public static final int cardJkApp = R.id.cardJkApp;
        public static final int cardJkShop = R.id.cardJkShop;
        public static final int cardShanBay = R.id.cardShanBay;
        public static final int cardView = R.id.cardView;
        public static final int ivLogo = R.id.ivLogo;
        public static final int llCalendarNormal = R.id.llCalendarNormal;
        public static final int llIsFriday = R.id.llIsFriday;
        public static final int tvBigText = R.id.tvBigText;
        public static final int tvCreateTip = R.id.tvCreateTip;
        public static final int tvDate = R.id.tvDate;
        public static final int tvNormalDate = R.id.tvNormalDate;
        public static final int tvNormalDay = R.id.tvNormalDay;
        public static final int tvSubTitle = R.id.tvSubTitle;
        public static final int tvTitle = R.id.tvTitle;
        public static final int viewPager = R.id.viewPager;
    }
}
