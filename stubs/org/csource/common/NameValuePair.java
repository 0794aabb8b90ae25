/*
 * Stand-in for the FastDFS Java client (its served jars lack the calls the app makes): the type of
 * the metadata list StorageClient.upload_file takes. The app always passes null, so it carries nothing.
 */
package org.csource.common;

public class NameValuePair {
}
