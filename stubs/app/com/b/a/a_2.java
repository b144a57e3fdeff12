// Stand-in for the crash reporting SDK's crash kit: an empty kit handed to a.a.a.a.c.a.
package com.b.a;

public class a_2 {
}
