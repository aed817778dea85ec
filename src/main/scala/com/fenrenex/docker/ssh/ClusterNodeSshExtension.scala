/*
 * Builds an SSH node container definition for a ClusterNode, defaulting to an image with the
 * hduser user. It uses the node's base definition, exposes the node's SSH port mappings, and sets
 * the SSH environment variables followed by the image's extra environment parameters.
 */
package com.fenrenex.docker.ssh

import com.fenrenex.docker.cluster.{ClusterNode, ContainerImageAttributes}
import com.fenrenex.wdocker.ContainerDefinition

trait ClusterNodeSshExtension {

  private val sshNodeContainerImageAttributes:ContainerImageAttributes =
    ContainerImageAttributes(
      Option("fenrenex"),
      "sbt-jssh-node",
      "0.0.1",
      Option("hduser"), Nil
    )

  implicit class CnSshExtension(clusterNode:ClusterNode) {
    def sshNodeDefinition(containerImageAttributes:ContainerImageAttributes = sshNodeContainerImageAttributes):ContainerDefinition = {
      clusterNode.containerDefinition(containerImageAttributes, "now starting sshd")
        .withPorts(clusterNode.sshPortMappings().toSeq)
        .withEnv(clusterNode.sshEnvVariables() ++ containerImageAttributes.extraEnvironmentParams)
    }
  }
}
