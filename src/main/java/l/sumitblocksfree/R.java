package l.sumitblocksfree;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int transblue=0x7f050000;
        public static final int transmarginta=0x7f050001;
    }
    public static final class drawable {
        public static final int askgoscoreboard=0x7f020000;
        public static final int askupload=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int downarrow=0x7f020003;
        public static final int downicon=0x7f020004;
        public static final int downicond=0x7f020005;
        public static final int eightb=0x7f020006;
        public static final int exit=0x7f020007;
        public static final int exitd=0x7f020008;
        public static final int exiticon=0x7f020009;
        public static final int exiticond=0x7f02000a;
        public static final int fiveb=0x7f02000b;
        public static final int foreverten=0x7f02000c;
        public static final int forevertend=0x7f02000d;
        public static final int forevertenrefl=0x7f02000e;
        public static final int fourb=0x7f02000f;
        public static final int gameover=0x7f020010;
        public static final int goal=0x7f020011;
        public static final int grids=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int leftarrow=0x7f020014;
        public static final int level=0x7f020015;
        public static final int localads=0x7f020016;
        public static final int marathon=0x7f020017;
        public static final int marathond=0x7f020018;
        public static final int marathonrefl=0x7f020019;
        public static final int min3=0x7f02001a;
        public static final int min3d=0x7f02001b;
        public static final int more=0x7f02001c;
        public static final int more2=0x7f02001d;
        public static final int more2d=0x7f02001e;
        public static final int mored=0x7f02001f;
        public static final int newmore=0x7f020020;
        public static final int next=0x7f020021;
        public static final int nineb=0x7f020022;
        public static final int noicon=0x7f020023;
        public static final int noicond=0x7f020024;
        public static final int oneb=0x7f020025;
        public static final int paused=0x7f020026;
        public static final int refreshicon=0x7f020027;
        public static final int refreshicond=0x7f020028;
        public static final int rightarrow=0x7f020029;
        public static final int righticon=0x7f02002a;
        public static final int righticond=0x7f02002b;
        public static final int score=0x7f02002c;
        public static final int scoreboard=0x7f02002d;
        public static final int scoreboardd=0x7f02002e;
        public static final int setuser=0x7f02002f;
        public static final int setuserd=0x7f020030;
        public static final int sevenb=0x7f020031;
        public static final int sixb=0x7f020032;
        public static final int stats=0x7f020033;
        public static final int statsd=0x7f020034;
        public static final int sum=0x7f020035;
        public static final int threeb=0x7f020036;
        public static final int timerefl=0x7f020037;
        public static final int twob=0x7f020038;
        public static final int upicon=0x7f020039;
        public static final int upicond=0x7f02003a;
        public static final int yesicon=0x7f02003b;
        public static final int yesicond=0x7f02003c;
    }
    public static final class id {
        public static final int askupload=0x7f070019;
        public static final int btnscoreboardback=0x7f070024;
        public static final int btnscoreboardnext=0x7f070022;
        public static final int btnscoreboardpre=0x7f070021;
        public static final int btnstatsbackmenu=0x7f07001a;
        public static final int btnstatsexit=0x7f07001c;
        public static final int btnstatsnext=0x7f07001b;
        public static final int btnswitchscoreboard=0x7f070023;
        public static final int erasechkbox=0x7f070029;
        public static final int mainadlayout=0x7f070004;
        public static final int mainexit=0x7f07000b;
        public static final int maingoscoreboard=0x7f070008;
        public static final int maingostats=0x7f070009;
        public static final int mainmenu=0x7f070003;
        public static final int mainsetuser=0x7f07000a;
        public static final int mainmore=0x7f07000c;
        public static final int pauseadlayout=0x7f07000e;
        public static final int pauseback=0x7f070013;
        public static final int paused=0x7f07000f;
        public static final int pauseexit=0x7f070014;
        public static final int pausemenu=0x7f07000d;
        public static final int pausespinnermusicvolumn=0x7f070010;
        public static final int pausespinnersoundsvolumn=0x7f070011;
        public static final int pausetouchsensitivity=0x7f070012;
        public static final int playmarathon=0x7f070005;
        public static final int playten=0x7f070007;
        public static final int playtime=0x7f070006;
        public static final int scoreboard=0x7f07001d;
        public static final int scoreboardadlayout=0x7f07001e;
        public static final int scoreboardtitle=0x7f07001f;
        public static final int scoretable=0x7f070020;
        public static final int spinner=0x7f070028;
        public static final int namebox=0x7f070027;
        public static final int nameinput=0x7f070025;
        public static final int nameinputadlayout=0x7f070026;
        public static final int nameinputcancel=0x7f07002b;
        public static final int nameinputok=0x7f07002a;
        public static final int splash=0x7f070002;
        public static final int splashll=0x7f070001;
        public static final int statsadlayout=0x7f070016;
        public static final int statsmenu=0x7f070015;
        public static final int statstable=0x7f070018;
        public static final int statstitle=0x7f070017;
        public static final int tetris=0x7f070000;
        public static final int trow=0x7f07002c;
    }
    public static final class layout {
        public static final int list_item=0x7f030000;
        public static final int main=0x7f030001;
        public static final int row=0x7f030002;
    }
    public static final class raw {
        public static final int bggame=0x7f040000;
        public static final int down=0x7f040001;
        public static final int levelup=0x7f040002;
        public static final int menu=0x7f040003;
        public static final int move=0x7f040004;
        public static final int remove=0x7f040005;
        public static final int remove3=0x7f040006;
        public static final int start=0x7f040007;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int default_upsale_id=0x7f060001;
        public static final int market=0x7f060002;
        public static final int othermarkettouse=0x7f060003;
    }
}
