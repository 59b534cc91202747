// Stand-in for the Vpon ad SDK's splash ad data (a type only).
package com.vpon.pojo;

public class SplashAdData {
}
