/*
 * Builds an SSH node container definition for a ClusterNode whose default image runs as the root
 * user. It takes the node's base definition, adds the node's SSH port mappings, and sets its SSH
 * environment variables with the image's extra parameters appended after them.
 */
package com.fenrenex.docker.ssh

import com.fenrenex.docker.cluster.{ClusterNode, ContainerImageAttributes}
import com.fenrenex.wdocker.ContainerDefinition

trait ClusterNodeRootSshExtension {

  private val rootSshNodeContainerImageAttributes:ContainerImageAttributes =
    ContainerImageAttributes(
      Option("fenrenex"),
      "sbt-jssh-root-node",
      "0.0.1",
      Option("root"), Nil
    )

  implicit class CnSshExtension(clusterNode:ClusterNode) {
    def sshNodeDefinition(containerImageAttributes:ContainerImageAttributes = rootSshNodeContainerImageAttributes):ContainerDefinition = {
      clusterNode.containerDefinition(containerImageAttributes, "now starting sshd")
        .withPorts(clusterNode.sshPortMappings().toSeq)
        .withEnv(clusterNode.sshEnvVariables() ++ containerImageAttributes.extraEnvironmentParams)
    }
  }
}
