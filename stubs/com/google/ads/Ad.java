// Stand-in for the old ad SDK (com.google.ads), which no registry serves: what a banner is.
package com.google.ads;

public interface Ad {
}
