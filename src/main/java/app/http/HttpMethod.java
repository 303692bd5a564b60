/*
 * Lists the four HTTP verbs that HttpRequest sends by their name().
 */
package app.http;

public enum HttpMethod {
  GET, POST, PUT, DELETE
}
