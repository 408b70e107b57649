package chrriis.common;

import java.util.Enumeration;
import java.util.Map;

/**
 * A Request provides an abstraction for implementations of a structure for storing information for dispatch requests.<br/>
 * This interface provides methods to get information about the URL path the request targets or parameters and headers associated with the request.
 */
public interface Request {

  /**
   * Sets the requested URL path.
   * @param path the requested URL path
   */
  public void setURLPath(String path);
  
  /**
   * Returns the requested URL path.
   * @return the requested URL path
   */
  public String getURLPath();
  
  /**
   * Sets the resource path.
   * @param path the resource path
   */
  public void setResourcePath(String path);

  /**
   * Returns the resource path.
   * @return the resource path
   */
  public String getResourcePath();
  
  /**
   * Returns the request URI. It is in the form of the URL path and its associated parameters.
   * @return the request URI
   */
  public String getRequestURI();

  /**
   * Returns the value of the specified request header as a {@code String}. If the request did not include a header of the specified name, this method returns null.
   * @param name a {@code String} specifying the header name
   * @return a {@code String} containing the value of the requested header, or null if the request does not have a header of that name
   */
  public String getHeader(String name);

  /**
   * Returns a {@code Enumeration} of all the parameter names in this request.
   * @return an {@code Enumeration} of Strings containing the names of the request parameters.
   */
  public Enumeration<?> getParameterNames();

  /**
   * Returns the value of a request parameter as a {@code String}, or null if the parameter does not exist.
   * @param name a {@code String} specifying the name of the parameter
   * @return a {@code String} representing the single value of the parameter
   */
  public String getParameter(String name);

  /**
   * Returns a {@code Map} of the parameters of this request. Request parameters are extra information sent with the request.
   * @return a {@code Map} containing parameter names as keys and parameter values as map values.
   */
  public Map<String, String> getParameterMap();

  public Request clone();

}
