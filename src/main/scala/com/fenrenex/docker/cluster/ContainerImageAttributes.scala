/*
 * Groups a node container's image coordinates, optional container user and extra environment
 * entries.
 */
package com.fenrenex.docker.cluster

case class ContainerImageAttributes(repository: Option[String],
                                    imageName: String,
                                    imageTag: String,
                                    mayBeContainerUser:Option[String],
                                    extraEnvironmentParams: Seq[String])
