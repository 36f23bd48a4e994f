package com.rennolio.passport;

/**
 * The map of an authorised winery: the same screen as ShowMapForWineries.
 */
public class ShowMapForAuthWineries extends ShowMapForWineries {
}
