// Stand-in for the ShareSDK share platform: a type only.
package cn.sharesdk.framework;

public class Platform {
}
