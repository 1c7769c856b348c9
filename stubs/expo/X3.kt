// Stand-in for the Expo modules runtime: the error a module function fails with when WeChat is not
// registered.
package X3

class a_2 : IllegalStateException("WeChat is not registered: call registerApp first")
