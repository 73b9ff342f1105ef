/*
 * Nested interfaces act as constant namespaces for JSON key names, such as the status code key in
 * API results.
 */
package com.zalvavik.whitelabel.constant;

public class C {

    public interface api {
        interface keyName {
            String code = "code";
        }
    }

    public interface connection {
        interface url {
            interface object {
                String unread = "unread";
            }
        }
    }
}
