/* Stand-in for the iconv library that the QR-code scanner (tw.dorlenor.com.a703.qrcode.
 * CameraTestActivity) loads for zbar. The zbar stand-in is plain Java and no native method needs
 * iconv, so this library only has to load; it defines nothing. */
