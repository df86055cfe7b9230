package telroro.hr;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class raw {
        public static final int adversities=0x7f030000;
        public static final int air=0x7f030001;
        public static final int aratanaru=0x7f030002;
        public static final int bigwave=0x7f030003;
        public static final int boom_cr=0x7f030004;
        public static final int chance1=0x7f030005;
        public static final int chiheisen_cr=0x7f030006;
        public static final int condor=0x7f030007;
        public static final int cr_opening=0x7f030008;
        public static final int dixie=0x7f030009;
        public static final int erie=0x7f03000a;
        public static final int fromnewworld=0x7f03000b;
        public static final int funiculi=0x7f03000c;
        public static final int furikae=0x7f03000d;
        public static final int gakeppuchi=0x7f03000e;
        public static final int gimu1=0x7f03000f;
        public static final int kagome=0x7f030010;
        public static final int kakegaeno=0x7f030011;
        public static final int kogen=0x7f030012;
        public static final int moldau=0x7f030013;
        public static final int momiji=0x7f030014;
        public static final int natsuzora=0x7f030015;
        public static final int pinch=0x7f030016;
        public static final int place=0x7f030017;
        public static final int republic=0x7f030018;
        public static final int restart=0x7f030019;
        public static final int setsugen_cr=0x7f03001a;
        public static final int souran=0x7f03001b;
        public static final int swan_lake=0x7f03001c;
        public static final int tabidachi=0x7f03001d;
        public static final int tokyoondo=0x7f03001e;
        public static final int yankee=0x7f03001f;
        public static final int yoru=0x7f030020;
    }
    public static final class string {
        public static final int _file_telroro_hr=0x7f040001;
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
