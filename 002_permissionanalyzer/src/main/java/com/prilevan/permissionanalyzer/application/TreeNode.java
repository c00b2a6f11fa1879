package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link TreeNode} data class holding a name, an {@link ImageKey} and
 * optional children.
 */
public class TreeNode {
  /**
   * The name of the TreeNode.
   */
  private String name;

  /**
   * The {@link ImageKey} of the {@link TreeNode}.
   */
  private ImageKey kind;

  /**
   * The list of children for the {@link TreeNode}.
   */
  private List<TreeNode> children;

  /**
   * Create the {@link TreeNode}.
   *
   * @param name the {@link String}
   * @param kind the {@link ImageKey}
   */
  public TreeNode(String name, ImageKey kind) {
    this(name, kind, false);
  }

  /**
   * Create the {@link TreeNode}.
   *
   * @param name the {@link String}
   * @param kind the {@link ImageKey}
   * @param hasChildren if this is a parent
   */
  public TreeNode(String name, ImageKey kind, boolean hasChildren) {
    this.name = name;
    this.kind = kind;

    if (hasChildren) {
      children = new ArrayList<>();
    }
  }

  /**
   * @return the {@link String}
   */
  public String getName() {
    return name;
  }

  /**
   * @param name the {@link String}
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the {@link ImageKey}
   */
  public ImageKey getKind() {
    return kind;
  }

  /**
   * @param kind the {@link ImageKey}
   */
  public void setKind(ImageKey kind) {
    this.kind = kind;
  }

  /**
   * @return the {@link List} of child {@link TreeNode}s
   */
  public List<TreeNode> getChildren() {
    return children;
  }

  /**
   * @param children the {@link List} of child {@link TreeNode}s
   */
  public void setChildren(List<TreeNode> children) {
    this.children = children;
  }
}
