/*
 * Holds one public, static list of eight-digit card numbers as strings; no other members or
 * behaviour.
 */
package com.telbetia.android.view;

public class GprsCardUser {
 /**
  * The array is not final, so any code can swap it or change its entries. Some values occur more
  * than once (two of them repeat many times), so the array length is larger than the number of
  * distinct numbers.
  */
 public static  String []cardNo={"99003994",
                                 "99003995",
                                 "50012173",
                                 "50012193",
                                 "50012194",
                                 "50012113",
                                 "99005964",
                                 "99005959",
                                 "99005965",
                                 "99005960",
                                 "99005966",
                                 "99005961",
                                 "99005967",
                                 "99005962",
                                 "50011973",
                                 "50012273",
                                 "50011973",
                                 "50012273",
                                 "50011973",
                                 "50012273",
                                 "50011973",
                                 "50012273",
                                 "50012273",
                                 "50011973",
                                 "50012273",
                                 "50011973",
                                 "50012273",
                                 "50012273"};
}
