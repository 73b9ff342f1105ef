package com.zalvavik.whitelabel.constant;

public class C {

    public static class api {
        public static class keyName {
            public static final String code = "code";
        }
    }

    public static class connection {
        public static class url {
            public static class object {
                public static final String unread = "unread";
            }
        }
    }
}
