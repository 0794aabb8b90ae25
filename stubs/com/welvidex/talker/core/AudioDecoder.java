/* Stand-in for the native talker library (JNI, not served by any registry): base of the audio
   decoders; the talker records data coming from one as the remote side. */
package com.welvidex.talker.core;

public class AudioDecoder {
}
