package app.importer;

/**
 * 只用于以绝对路径读取资源
 */
public class ResourceHolder {
}
