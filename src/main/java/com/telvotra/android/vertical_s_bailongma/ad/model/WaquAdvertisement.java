package com.telvotra.android.vertical_s_bailongma.ad.model;

import java.io.Serializable;

/** An advertisement the server may send with a page; the snap page does not show one. */
public class WaquAdvertisement implements Serializable {
}
